package br.com.zentavio.taxi.taximachine;

/**
 * Ids of the data-binding variables (normally generated).
 */
public final class BR {
    public static final int _all = 0;
    public static final int viewmodel = 1;

    private BR() {
    }
}
