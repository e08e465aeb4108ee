/*
 * Carries one untyped FDI value and has no behaviour of its own.
 */
package za.meldatix.meraka.eosit.afis;

public class JsonElement {
    Object FDI;
}
