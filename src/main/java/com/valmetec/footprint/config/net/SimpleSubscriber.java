package com.valmetec.footprint.config.net;

import android.widget.Toast;

import com.valmetec.footprint.ui.RegisterActivity;
import com.valmetec.footprint.util.UIUtil;
import com.valmetec.footprint.util.UserManager;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

public class SimpleSubscriber<T> extends Subscriber<T>{
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        if(e instanceof HttpException){
            //token过期或者无效
            if(((HttpException)e).code() == 403){
                Toast.makeText(UIUtil.getContext(),"登录态失效，请重新登录",Toast.LENGTH_SHORT).show();
                UserManager.getInstance().clearLoginStatus();
                RegisterActivity.startNewTask(UIUtil.getContext());
                return;
            }
        }

        Toast.makeText(UIUtil.getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }


    /**
     * Called for every item. Subclasses override it because the default does nothing.
     */
    public void onSuccess(T t){

    }
}
