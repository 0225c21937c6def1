/*
 * Runs phone-number sign-in. A picture code is shown when the screen opens and is reloaded when
 * tapped. The SMS-code button checks the phone and picture code before asking the server to send a
 * code. The submit button checks the phone, SMS code and agreement toggle before logging in. A
 * successful login stores the token in UserManager, then fetches the user detail; depending on
 * whether a name is present, the user goes to CollectInfoActivity or MainActivity, and this screen
 * finishes. Both request paths rewrite mIphone from the phone field.
 */
package com.valmetec.footprint.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetec.footprint.R;
import com.valmetec.footprint.base.ApiResponse;
import com.valmetec.footprint.base.BaseActivity;
import com.valmetec.footprint.config.UrlConfig;
import com.valmetec.footprint.config.net.SimpleSubscriber;
import com.valmetec.footprint.config.net.Transformers;
import com.valmetec.footprint.config.net.api.ApiFactory;
import com.valmetec.footprint.entity.LoginTokenInfo;
import com.valmetec.footprint.entity.UserDetailInfo;
import com.valmetec.footprint.util.AiToast;
import com.valmetec.footprint.util.DeviceUtil;
import com.valmetec.footprint.util.ImageLoader;
import com.valmetec.footprint.util.JsonUtil;
import com.valmetec.footprint.util.UIUtil;
import com.valmetec.footprint.util.UserManager;
import com.valmetec.footprint.util.immersive.ImmersiveHelper;
import com.valmetec.footprint.util.immersive.MobileUtils;
import com.valmetec.footprint.util.immersive.statusbar.LUtils;
import com.valmetec.footprint.util.immersive.statusbar.Version;

/**
 * 手机校验页。通过该页面完成手机验证码登录
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

  /**
   * 图片验证码请求View
   */
  ImageView iv_pic_code_request;

  /**
   * 验证码请求View
   */
  TextView tv_code_request;

  /**
   * 提交登陆请求View
   */
  TextView tv_commit;

  /**
   * 验证码EditText
   */
  EditText et_code;

  /**
   * 手机号EditText
   */
  EditText et_phone;


  /**
   * 图片验证码EditText
   */
  EditText et_pic_code;

  /**
   * 用户隐私协议状态，选中为已同意
   */
  View tv_protocol_status;

  /**
   * 当前输入的手机号
   */
  String mIphone;

  /**
   * 启动手机号校验页
   */
  public static void start(Context context) {
    context.startActivity(new Intent(context, RegisterActivity.class));
  }

  /**
   * 在新任务中启动手机号校验页并清空原有页面，登录态失效时使用
   */
  public static void startNewTask(Context context) {
    // NEW_TASK lets a non-activity context start this screen, and CLEAR_TASK removes every
    // activity already in the task, so back navigation cannot return to earlier screens.
    context.startActivity(new Intent(context, RegisterActivity.class)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register);
    // The translucent status bar is skipped only when the first MobileUtils check holds and
    // Version.hasM() is false; the status bar mode below is set in all cases.
    if (!MobileUtils.isVivo() || Version.hasM()) {
      LUtils.translucentToStatusBar(this);
    }
    ImmersiveHelper.setStatusBarMode(this, true);
    tv_code_request = findViewById(R.id.tv_code_request);
    et_code = findViewById(R.id.et_code);
    et_phone = findViewById(R.id.et_phone);
    tv_commit = findViewById(R.id.tv_commit);
    et_pic_code = findViewById(R.id.et_pic_code);
    iv_pic_code_request = findViewById(R.id.iv_pic_code_request);
    tv_protocol_status = findViewById(R.id.tv_protocol_status);
    tv_commit.setOnClickListener(this);
    iv_pic_code_request.setOnClickListener(this);
    tv_code_request.setOnClickListener(this);
    tv_protocol_status.setOnClickListener(this);
    findViewById(R.id.tv_protocol).setOnClickListener(this);
    // The picture code is fetched once at creation; tapping the image fetches a new one through
    // the same call.
    ImageLoader.loadNoCache(this, UrlConfig.PIC_CODE_URL, iv_pic_code_request);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_pic_code_request:
        ImageLoader.loadNoCache(this, UrlConfig.PIC_CODE_URL, iv_pic_code_request);
        break;
      case R.id.tv_commit:
        requestLogin();
        break;
      case R.id.tv_protocol_status:
        // The toggle starts unselected, so login is refused until the user taps it at least once;
        // a second tap clears it again.
        tv_protocol_status.setSelected(!tv_protocol_status.isSelected());
        break;
      case R.id.tv_code_request:
        requestIphoneCode();
        break;
      case R.id.tv_protocol:
        WebViewActivity.start(this, "https://app.example/agreement-20200313.html");
        break;
      default:
        break;
    }
  }

  /**
   * 请求登陆，该请求登陆表示的不仅仅是登陆，可能还表示注册。
   */
  private void requestLogin() {
    // Checks run in order: phone empty, phone format, SMS code empty, agreement selected. The
    // first failure shows a toast and no request is made.
    mIphone = et_phone.getText().toString().trim();
    if (UIUtil.isEmpty(mIphone)) {
      AiToast.toast("请输入手机号码");
      return;
    }
    if (!UIUtil.isPhoneLegal(mIphone)) {
      AiToast.toast("请输入正确的手机号码");
      return;
    }
    String code = et_code.getText().toString().trim();
    if (UIUtil.isEmpty(code)) {
      AiToast.toast("请输入手机验证码");
      return;
    }
    if (!tv_protocol_status.isSelected()) {
      AiToast.toast("用户隐私协议未选中");
      return;
    }

    // The response passes through Transformers.data(), so the subscriber receives the
    // LoginTokenInfo itself; requestUserInfo starts only after that token is saved to UserManager.
    ApiFactory.userAPI()
        .login(JsonUtil.body(JsonUtil.loginJson(mIphone, code)))
        .compose(Transformers.switchSchedulers())
        .map(Transformers.data())
        .subscribe(new SimpleSubscriber<LoginTokenInfo>() {
          @Override public void onSuccess(LoginTokenInfo loginTokenInfo) {
            UserManager.getInstance().setLoginTokenInfo(loginTokenInfo);
            // 请求登陆成功。通过用户信息请求获得用户对应的信息
            requestUserInfo();
          }
        });
  }

  /**
   * Unlike login, this path needs the picture code but not the SMS code or the agreement toggle.
   * The picture code, phone and DeviceUtil device id go to getPhoneCode, and the server's message
   * is shown as-is.
   */
  private void requestIphoneCode() {
    mIphone = et_phone.getText().toString().trim();
    if (UIUtil.isEmpty(mIphone)) {
      AiToast.toast("请输入手机号码");
      return;
    }
    if (!UIUtil.isPhoneLegal(mIphone)) {
      AiToast.toast("请输入正确的手机号码");
      return;
    }

    String picCode = et_pic_code.getText().toString().trim();
    if (UIUtil.isEmpty(picCode)) {
      AiToast.toast("请输入图片验证码");
      return;
    }
    ApiFactory.userAPI()
        .getPhoneCode(picCode, mIphone, DeviceUtil.getDeviceId())
        .compose(Transformers.switchSchedulers())
        .subscribe(new SimpleSubscriber<ApiResponse>() {
          @Override public void onSuccess(ApiResponse apiResponse) {
            AiToast.toast(apiResponse.message);
          }
        });
  }

  /**
   * 请求用户信息API。当请求登陆成功后，请求用户信息。
   */
  private void requestUserInfo() {
    // There is no data() mapping here, so the whole ApiResponse is inspected. A null result or
    // isNullName() sends the user to CollectInfoActivity; otherwise collection is marked finished
    // and MainActivity gets the result. finish() runs in both branches.
    ApiFactory.userAPI().userInfo().compose(Transformers.switchSchedulers()).subscribe(new SimpleSubscriber<ApiResponse<UserDetailInfo>>() {
      @Override public void onSuccess(ApiResponse<UserDetailInfo> response) {
        if (response.result == null || response.result.isNullName()) {
          CollectInfoActivity.start(RegisterActivity.this);
        } else {
          // 之前收集的信息都填写了，直接跳转主页
          UserManager.getInstance().setCollectFinish(true);
          MainActivity.start(RegisterActivity.this, response.result);
        }
        finish();
      }
    });
  }
}
