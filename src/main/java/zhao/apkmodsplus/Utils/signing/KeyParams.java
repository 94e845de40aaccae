/*
 * Holds the five name parts in the order that KeyStoreHelper pairs, index by index, with CN, OU,
 * O, L and C.
 */
package zhao.apkmodsplus.Utils.signing;

/**
 * The distinguished name of a new key: common name, unit, organization, city and country.
 */
public class KeyParams {
    final String[] values;

    public KeyParams(String commonName, String unit, String organization, String city, String country) {
        values = new String[]{commonName, unit, organization, city, country};
    }
}
