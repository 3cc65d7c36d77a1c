package com.obravio.HezaroYekShab.models;

/**
 * Reply of the IP-check server: {"is_valid": true|false}.
 */
public class CheckIP {

    private boolean is_valid;

    public boolean isIs_valid() {
        return is_valid;
    }
}
