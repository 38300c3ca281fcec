/*
 * Carries a session token renewal. The request holds the identity login and the current token, and
 * the answer holds the new token and its expiry as the server's text.
 */
package br.com.zentavio.taxi.taximachine.obj.json;

import br.com.zentavio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Request (identity login and current session token) and answer (renewed token) of the session
 * token calls.
 */
public class SessionTokenObj extends DefaultObj {
    private String identityLogin;
    private String sessionToken;
    private SessionTokenJson response;

    /**
     * The only way to set the request fields, since there are no setters.
     */
    public SessionTokenObj(String identityLogin, String sessionToken) {
        this.identityLogin = identityLogin;
        this.sessionToken = sessionToken;
    }

    public SessionTokenJson getResponse() {
        return response;
    }

    public static class SessionTokenJson implements Serializable {
        private String sessionToken;
        /**
         * Kept as the server's string; nothing here parses it into a date.
         */
        private String sessionTokenExpiresAt;

        public String getSessionToken() {
            return sessionToken;
        }

        public String getSessionTokenExpiresAt() {
            return sessionTokenExpiresAt;
        }
    }
}
