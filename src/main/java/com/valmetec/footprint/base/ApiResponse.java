package com.valmetec.footprint.base;

/**
 * Wrapper for server replies, where T is the type of the payload held in result.
 */
public class ApiResponse<T> {

    //返回码
    public int code;

    //数据体
    public T result;

    //返回值描述
    public String message;
}
