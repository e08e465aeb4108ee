package za.meldatix.meraka.eosit.afis;

/**
 * Holds the package's custom permission names as constants, grouped so they read as
 * Manifest.permission.NAME.
 */
public final class Manifest {

    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "za.meldatix.meraka.eosit.afis.permission.C2D_MESSAGE";

        public static final java.lang.String MAPS_RECEIVE = "za.meldatix.meraka.eosit.afis.permission.MAPS_RECEIVE";
    }
}
