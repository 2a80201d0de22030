package com.valnorex.live;

/**
 * Fields every server reply carries. status is "success" when the call worked; errorCode 101
 * means the token has expired.
 */
public class ValnorexBaseResponse {

    public String status;

    public int errorCode;
}
