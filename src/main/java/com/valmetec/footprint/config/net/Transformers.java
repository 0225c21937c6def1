package com.valmetec.footprint.config.net;

import com.valmetec.footprint.base.ApiResponse;
import com.valmetec.footprint.base.BaseException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class Transformers {

    public static final int SUCCESS_CODE = 200;

    /**
     * Subscribes on the io scheduler and delivers on the main thread.
     */
    public static <T> Observable.Transformer<T, T> switchSchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Unwraps result when code is SUCCESS_CODE; any other code fails with a BaseException that
     * carries the server's message.
     */
    public static <T> Func1<ApiResponse<T>, T> data() {
        return new Func1<ApiResponse<T>, T>() {
            @Override
            public T call(ApiResponse<T> response) {
                if (response.code != SUCCESS_CODE) {
                    throw new BaseException(response.message);
                }
                return response.result;
            }
        };
    }
}
