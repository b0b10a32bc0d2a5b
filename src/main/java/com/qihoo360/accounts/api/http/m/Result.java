/*
 * A holder for one value of type T in its public data field.
 */
package com.qihoo360.accounts.api.http.m;

public class Result<T> {
    public T data;
}
