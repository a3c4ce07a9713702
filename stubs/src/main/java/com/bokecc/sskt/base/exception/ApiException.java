// Stand-in for the classroom SDK (not served by any registry): an error that the API server reported.
package com.bokecc.sskt.base.exception;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
