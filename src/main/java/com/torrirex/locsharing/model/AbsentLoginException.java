/*
 * ProfileLoadException subtype declared by Backend's login, password and user-id lookups.
 */
package com.torrirex.locsharing.model;

public class AbsentLoginException extends ProfileLoadException {
    public AbsentLoginException(String detailMessage) {
        super(detailMessage);
    }
}
