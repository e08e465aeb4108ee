/*
 * Holds fixed user-facing texts for no network, missing data and GPS failure as package-visible
 * instance constants.
 */
package za.meldatix.meraka.eosit.afis.utilities;

public class Message {


    final String NO_NETWORK = "Network connection is not available. Please check your data connection.";
    final String NO_DATA = "The data you requisted is not available.";
    final String GPS_ERROR = "Unable to connect to GPS sattelites.";
}
