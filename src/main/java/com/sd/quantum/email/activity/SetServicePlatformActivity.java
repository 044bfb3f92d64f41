/*
 * Lets the user type or pick a server address of the form scheme:host:port, checks it as it is
 * typed, and on confirm writes it into the static UrlManager fields and into the LitePal
 * LocalServicePlatform table as the one row flagged current. onIdlePrepare binds the views and
 * installs the listeners, and onIdleFinish makes sure the active URL has a row, caches all rows in
 * serviceAddressList and shows the current address. The text watcher drives
 * v_connect_platform_mask: the connect click does anything only while that mask is GONE, which
 * happens only after an address passes every check. Tapping the field opens a lazily built popup
 * of saved addresses whose selection is written back into the field.
 */
package com.sd.quantum.email.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.adapter.ServicePlatformAdapter;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.manager.UrlManager;
import com.sd.quantum.email.table.LocalServicePlatform;

import java.util.List;

import org.litepal.LitePal;

import unnamed.AddressNameUtil;
import unnamed.ToastUtil2;
import unnamed.EditTextUtil;
import unnamed.ScreenUtil2;

public class SetServicePlatformActivity extends BaseActivity {

    private ImageView iv_service_back;
    private EditText et_platform_address;
    /**
     * Click target for saving; it acts only while v_connect_platform_mask is GONE.
     */
    private RelativeLayout rl_connect_platform;
    private TextView tv_connect_platform,tv_address_err_tip;
    /**
     * Its visibility doubles as the validation flag: GONE means the current text passed all
     * checks, VISIBLE blocks saving.
     */
    private View v_connect_platform_mask;
    private PopupWindow popupWindow;
    private ServicePlatformAdapter adapter;
    private LinearLayout ll_et_bottom;

    /**
     * Every stored platform row; null until initLocalData runs, and the field click opens the
     * popup only when it is non-empty.
     */
    private List<LocalServicePlatform> serviceAddressList;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_service_platform);
    }

    @Override
    public void onDestroy() {
        // A popup still showing is dismissed before the activity goes away so it is not left
        // attached to its window.
        if(null!=popupWindow&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();

        iv_service_back = findViewById(R.id.iv_service_back);
        et_platform_address = findViewById(R.id.et_platform_address);
        rl_connect_platform = findViewById(R.id.rl_connect_platform);
        tv_connect_platform = findViewById(R.id.tv_connect_platform);
        v_connect_platform_mask = findViewById(R.id.v_connect_platform_mask);
        tv_address_err_tip = findViewById(R.id.tv_address_err_tip);
        ll_et_bottom = findViewById(R.id.ll_et_bottom);

        // clickEvent must run after these lookups, because its listeners dereference the bound
        // views.
        EditTextUtil.setHint(et_platform_address,this.getResources().getString(R.string.login_platform),18);
        et_platform_address.setTextSize(26);
        clickEvent();
    }

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        // Runs the database seeding and the field prefill; setText there fires the text watcher if
        // clickEvent has already installed it, so the mask reflects the loaded address.
        initLocalData();
    }

    private void clickEvent(){
        et_platform_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null!=serviceAddressList&&serviceAddressList.size()>0){
                    showPopwin();
                }
            }
        });

        et_platform_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text of four characters or fewer skips validation: the tip is hidden but the
                // mask stays VISIBLE, so an empty or short field cannot be saved.
                String text = s.toString().trim();
                if(!TextUtils.isEmpty(text)&&text.length()>4){
                    /**
                     * 判断输入的服务平台全路径地址是否包含http:且IP和端口好是否验证通过
                     */
                    String header = text.substring(0,4);
                    // Only the first four characters are compared, so both "http" and "https"
                    // prefixes pass this step.
                    if("http".equals(header)){
                        if(text.split(":").length == 3&&AddressNameUtil.isValidAddress(text)){
                            String[] address = text.split(":");
                            if(address.length==3){
                                //验证端口是否为整型
                                String portStr = address[2];
                                //类型验证正则表达式
                                String typePatString = "^(\\d{1,5}|[1-5]\\d{5}|6[0-4]\\d{4}|65[0-4]\\d{3}|655[0-2]\\d{2}|6553[0-5])$";
                                // The pattern caps the port at six digits, so the parseInt below
                                // cannot overflow. "8080" matches; "80a" or "8080/path" fails and
                                // shows tip_four.
                                boolean isType = portStr.matches(typePatString);
                                if(isType){
                                    //验证端口是否在1--65535范围内
                                    int port = Integer.parseInt(portStr);
                                    // "0", "99999" or "100000" match the pattern but land outside
                                    // 1..65535 and show tip_three instead.
                                    if(port>0&&port<=65535){
                                        tv_address_err_tip.setVisibility(View.INVISIBLE);
                                        // Hiding the mask is what enables the connect click; an
                                        // open popup is closed once the address is complete.
                                        v_connect_platform_mask.setVisibility(View.GONE);
                                        if(null!=popupWindow){
                                            popupWindow.dismiss();
                                        }
                                    }else {
                                        tv_address_err_tip.setVisibility(View.VISIBLE);
                                        tv_address_err_tip.setText(SetServicePlatformActivity.this.getResources().getString(R.string.login_platform_tip_three));
                                        v_connect_platform_mask.setVisibility(View.VISIBLE);
                                    }

                                }else {
                                    tv_address_err_tip.setVisibility(View.VISIBLE);
                                    tv_address_err_tip.setText(SetServicePlatformActivity.this.getResources().getString(R.string.login_platform_tip_four));
                                    v_connect_platform_mask.setVisibility(View.VISIBLE);
                                }
                            }else {
                                tv_address_err_tip.setVisibility(View.VISIBLE);
                                tv_address_err_tip.setText(SetServicePlatformActivity.this.getResources().getString(R.string.login_platform_tip_two));
                                v_connect_platform_mask.setVisibility(View.VISIBLE);
                            }

                        }else {
                            tv_address_err_tip.setVisibility(View.VISIBLE);
                            tv_address_err_tip.setText(SetServicePlatformActivity.this.getResources().getString(R.string.login_platform_tip_two));
                            v_connect_platform_mask.setVisibility(View.VISIBLE);
                        }
                    }else {
                        tv_address_err_tip.setVisibility(View.VISIBLE);
                        tv_address_err_tip.setText(SetServicePlatformActivity.this.getResources().getString(R.string.login_platform_tip));
                        v_connect_platform_mask.setVisibility(View.VISIBLE);
                    }

                }else {
                    tv_address_err_tip.setVisibility(View.INVISIBLE);
                    // Unlike the error branches, the tip is hidden here, yet the mask still blocks
                    // saving.
                    v_connect_platform_mask.setVisibility(View.VISIBLE);
                }
            }
        });

        rl_connect_platform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving proceeds only when the watcher's last run accepted the text.
                if(null!=v_connect_platform_mask&& View.GONE==v_connect_platform_mask.getVisibility()){
                    String text = et_platform_address.getText().toString().trim();
                    if(TextUtils.isEmpty(text)){
                        ToastUtil2.show(SetServicePlatformActivity.this,
                                SetServicePlatformActivity.this.getResources().getString(R.string.login_platform_tip_five));
                        return;
                    }

                    // Spaces inside the text are rejected, since only leading and trailing ones
                    // are removed by trim.
                    if(text.contains(" ")){
                        ToastUtil2.show(SetServicePlatformActivity.this, SetServicePlatformActivity.this.getResources().getString(R.string.login_sim_err_two));
                        return;
                    }

                    if(text.split(":").length!= 3){
                        ToastUtil2.show(SetServicePlatformActivity.this, SetServicePlatformActivity.this.getResources().getString(R.string.login_platform_tip_two));
                        return;
                    }

                    String cipher_ip = "";
                    int cipher_port = 0;

                    if(text.split(":").length==3){
                        String[] address = text.split(":");
                        // The static UrlManager fields are updated before any database write, so
                        // later code reads the new address even though the rows are written
                        // afterwards.
                        UrlManager.APP_LOGIN_URL = text;
                        if (!TextUtils.isEmpty(address[1])){
                            cipher_ip = address[1];
                            if(cipher_ip.startsWith("//")){
                                cipher_ip = cipher_ip.split("//")[1];
                            }
                        }
                        UrlManager.CIPHER_IP = cipher_ip;
                        if (!TextUtils.isEmpty(address[2])){
                            cipher_port = Integer.parseInt(address[2]);
                        }
                        UrlManager.CIPHER_PORT = cipher_port;
                    }

                    // Every row is unflagged first so that, after the upsert below, exactly one
                    // row carries the current flag.
                    List<LocalServicePlatform> platforms = LitePal.findAll(LocalServicePlatform.class);
                    if(null!=platforms&&platforms.size()>0){
                        for (int i=0;i<platforms.size();i++){
                            LocalServicePlatform servicePlatform = platforms.get(i);
                            servicePlatform.setCurrentAddress(false);
                            servicePlatform.save();
                        }
                    }

                    // The lookup matches the trimmed text exactly; a found row only gets its flag
                    // set, and its stored cipher IP and port stay as they were.
                    LocalServicePlatform platform = LitePal.where("platformAddress= ? ",text).findFirst(LocalServicePlatform.class);
                    if(null==platform){
                        LocalServicePlatform servicePlatform = new LocalServicePlatform();
                        servicePlatform.setPlatformAddress(text);
                        servicePlatform.setCipherIp(cipher_ip);
                        servicePlatform.setCipherPort(cipher_port);
                        servicePlatform.setCurrentAddress(true);
                        servicePlatform.save();
                    }else {
                        platform.setCurrentAddress(true);
                        platform.save();
                    }

                    // The cache is reloaded so it holds the saved row before the activity
                    // finishes.
                    serviceAddressList = LitePal.findAll(LocalServicePlatform.class);
                    ToastUtil2.show(SetServicePlatformActivity.this,
                            SetServicePlatformActivity.this.getResources().getString(R.string.login_platform_tip_six));
                    logger.info("设置平台界面设置的当前平台地址----"+UrlManager.APP_LOGIN_URL);
                    SetServicePlatformActivity.this.finish();
                }

            }
        });

        iv_service_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetServicePlatformActivity.this.finish();
            }
        });

    }

    private void initLocalData(){
        // Makes sure the address already active in UrlManager is stored. When it has no row, all
        // rows are unflagged and a new row built from the UrlManager fields becomes the current
        // one. When it has a row, the flags are left as they are.
        LocalServicePlatform platform = LitePal.where("platformAddress= ? ",UrlManager.APP_LOGIN_URL).findFirst(LocalServicePlatform.class);
        if(null==platform){
            List<LocalServicePlatform> platforms = LitePal.findAll(LocalServicePlatform.class);
            if(null!=platforms&&platforms.size()>0){
                for (int i=0;i<platforms.size();i++){
                    LocalServicePlatform servicePlatform = platforms.get(i);
                    servicePlatform.setCurrentAddress(false);
                    servicePlatform.save();
                }
            }
            LocalServicePlatform servicePlatform = new LocalServicePlatform();
            servicePlatform.setPlatformAddress(UrlManager.APP_LOGIN_URL);
            servicePlatform.setCipherIp(UrlManager.CIPHER_IP);
            servicePlatform.setCipherPort(UrlManager.CIPHER_PORT);
            servicePlatform.setCurrentAddress(true);
            servicePlatform.save();
        }
        // Each row flagged current writes its address into the field; if several were flagged, the
        // last one in list order would win.
        serviceAddressList = LitePal.findAll(LocalServicePlatform.class);
        if(null!=serviceAddressList&&serviceAddressList.size()>0){
            for (int i=0;i<serviceAddressList.size();i++){
                LocalServicePlatform servicePlatform = serviceAddressList.get(i);
                if(servicePlatform.isCurrentAddress()){
                    if(null!=et_platform_address){
                        et_platform_address.setText(serviceAddressList.get(i).getPlatformAddress());
                    }
                }
            }
        }
    }

    private void showPopwin(){
        // The popup and adapter are built once and reused. The width is taken from ll_et_bottom at
        // this moment, so it needs that view to have been laid out; the height is fixed at 120dp.
        if(null==popupWindow){
            View view = LayoutInflater.from(this).inflate(R.layout.pop_service_platform_list,null);
            RecyclerView rl_pop_service_list = view.findViewById(R.id.rl_pop_service_list);
            rl_pop_service_list.setLayoutManager(new LinearLayoutManager(this));
            rl_pop_service_list.setAdapter(adapter = new ServicePlatformAdapter(this));
            adapter.setSelectItemCallback(new ServicePlatformAdapter.PlatformSelectListener() {
                @Override
                public void onPlatformSelected(int position, String address) {
                    // Setting the text runs the watcher, so a picked address is validated like
                    // typed input; the cursor is moved to the end of it.
                    et_platform_address.setText(address);
                    et_platform_address.setSelection(address.length());
                    popupWindow.dismiss();
                }
            });

            popupWindow = new PopupWindow(view, ll_et_bottom.getWidth(), ScreenUtil2.dp2px(this,120));
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
        }

        if(null!=adapter){
            // The list is pushed to the adapter only when it holds more rows than the adapter
            // reports, which covers the first open and any growth since.
            if(serviceAddressList.size()>adapter.getItemCount()){
                adapter.setPlatforms(serviceAddressList);
            }
        }

        // The showing check keeps repeated taps from reopening it; it is anchored below the same
        // ll_et_bottom view whose width it took.
        if(!popupWindow.isShowing()){
            popupWindow.showAsDropDown(findViewById(R.id.ll_et_bottom));
        }
    }



}
