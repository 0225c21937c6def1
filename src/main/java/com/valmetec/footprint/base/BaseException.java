package com.valmetec.footprint.base;

/**
 * Unchecked, so methods can throw it without declaring it.
 */
public class BaseException extends RuntimeException{


    public BaseException(){
        super();
    }

    public BaseException(String msg){
        super(msg);
    }
}
