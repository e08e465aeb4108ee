package za.meldatix.meraka.eosit.afis.models;

/**
 * A compass point and the bearing in degrees where it lies.
 */
public class MyDirection {

	private String direction;
	private float degrees;

	public MyDirection(String direction, float degrees) {
		this.direction = direction;
		this.degrees = degrees;
	}

	public String getDirection() {
		return direction;
	}

	public float getDegrees() {
		return degrees;
	}
}
