/*
 * Shows the profile page and lets the user change sex, birthday and area through dialogs, each
 * change going to the server through ProfilePresenter. A chosen value is first kept in the pending
 * fields. Only when the server answers with a success tagged "SEX", "BIRTH" or "AREA" does
 * showPrompt copy it into SdkPrefs and redraw the rows from there. Sex, province and area are
 * stored as array indices, so the rows are rebuilt from the static tables and clamped in case a
 * stored index falls outside them. Avatar and nickname come from the server and are only
 * displayed, not stored.
 */
package com.dalterio.module.menu.panel.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.image.ImageCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.data.AccountSettings;
import com.dalterio.module.contract.ProfileContract;
import com.dalterio.module.floating.api.AccountApi;
import com.dalterio.module.floatmenu.BasePage;
import com.dalterio.module.floatmenu.UserCenterPanel;
import com.dalterio.module.menu.panel.base.ActivityResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料：头像、昵称、帐号、性别、生日、地区。性别、生日、地区的选择保存在 SdkPrefs 的 detail_* 里
 */
public class UserDetailPanel extends ActivityResultListener implements ProfileContract.ProfileView {

    /**
     * The index order is what gets saved and sent: 0 for 保密, 1 for 男, 2 for 女. The server receives
     * the index as text, e.g. "1" for 男.
     */
    static final String[] SEX = {"保密", "男", "女"};

    /**
     * Positions, not names, are saved in SdkPrefs, so reordering or inserting entries here or in
     * AREAS changes what every saved selection means. Names such as 朝阳 or 河北 appear more than once
     * across the tables, and the indices keep them apart.
     */
    static final String[] PROVINCES = {"北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江", "上海", "江苏",
            "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "重庆", "四川", "贵州",
            "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆", "台湾", "香港", "澳门"};

    // 与 PROVINCES 一一对应，逗号分隔
    static final String[] AREAS = {
            "东城,西城,朝阳,丰台,石景山,海淀,门头沟,房山,通州,顺义,昌平,大兴,怀柔,平谷,密云,延庆",
            "和平,河东,河西,南开,河北,红桥,东丽,西青,津南,北辰,武清,宝坻,滨海新区,宁河,静海,蓟州",
            "石家庄,唐山,秦皇岛,邯郸,邢台,保定,张家口,承德,沧州,廊坊,衡水",
            "太原,大同,阳泉,长治,晋城,朔州,晋中,运城,忻州,临汾,吕梁",
            "呼和浩特,包头,乌海,赤峰,通辽,鄂尔多斯,呼伦贝尔,巴彦淖尔,乌兰察布,兴安盟,锡林郭勒盟,阿拉善盟",
            "沈阳,大连,鞍山,抚顺,本溪,丹东,锦州,营口,阜新,辽阳,盘锦,铁岭,朝阳,葫芦岛",
            "长春,吉林,四平,辽源,通化,白山,松原,白城,延边",
            "哈尔滨,齐齐哈尔,鸡西,鹤岗,双鸭山,大庆,伊春,佳木斯,七台河,牡丹江,黑河,绥化,大兴安岭",
            "黄浦,徐汇,长宁,静安,普陀,虹口,杨浦,闵行,宝山,嘉定,浦东新区,金山,松江,青浦,奉贤,崇明",
            "南京,无锡,徐州,常州,苏州,南通,连云港,淮安,盐城,扬州,镇江,泰州,宿迁",
            "杭州,宁波,温州,嘉兴,湖州,绍兴,金华,衢州,舟山,台州,丽水",
            "合肥,芜湖,蚌埠,淮南,马鞍山,淮北,铜陵,安庆,黄山,滁州,阜阳,宿州,六安,亳州,池州,宣城",
            "福州,厦门,莆田,三明,泉州,漳州,南平,龙岩,宁德",
            "南昌,景德镇,萍乡,九江,新余,鹰潭,赣州,吉安,宜春,抚州,上饶",
            "济南,青岛,淄博,枣庄,东营,烟台,潍坊,济宁,泰安,威海,日照,临沂,德州,聊城,滨州,菏泽",
            "郑州,开封,洛阳,平顶山,安阳,鹤壁,新乡,焦作,濮阳,许昌,漯河,三门峡,南阳,商丘,信阳,周口,驻马店,济源",
            "武汉,黄石,十堰,宜昌,襄阳,鄂州,荆门,孝感,荆州,黄冈,咸宁,随州,恩施,仙桃,潜江,天门,神农架",
            "长沙,株洲,湘潭,衡阳,邵阳,岳阳,常德,张家界,益阳,郴州,永州,怀化,娄底,湘西",
            "广州,韶关,深圳,珠海,汕头,佛山,江门,湛江,茂名,肇庆,惠州,梅州,汕尾,河源,阳江,清远,东莞,中山,潮州,揭阳,云浮",
            "南宁,柳州,桂林,梧州,北海,防城港,钦州,贵港,玉林,百色,贺州,河池,来宾,崇左",
            "海口,三亚,三沙,儋州,五指山,琼海,文昌,万宁,东方",
            "渝中,大渡口,江北,沙坪坝,九龙坡,南岸,北碚,渝北,巴南,万州,涪陵,黔江,长寿,江津,合川,永川,南川",
            "成都,自贡,攀枝花,泸州,德阳,绵阳,广元,遂宁,内江,乐山,南充,眉山,宜宾,广安,达州,雅安,巴中,资阳,阿坝,甘孜,凉山",
            "贵阳,六盘水,遵义,安顺,毕节,铜仁,黔西南,黔东南,黔南",
            "昆明,曲靖,玉溪,保山,昭通,丽江,普洱,临沧,楚雄,红河,文山,西双版纳,大理,德宏,怒江,迪庆",
            "拉萨,日喀则,昌都,林芝,山南,那曲,阿里",
            "西安,铜川,宝鸡,咸阳,渭南,延安,汉中,榆林,安康,商洛",
            "兰州,嘉峪关,金昌,白银,天水,武威,张掖,平凉,酒泉,庆阳,定西,陇南,临夏,甘南",
            "西宁,海东,海北,黄南,海南,果洛,玉树,海西",
            "银川,石嘴山,吴忠,固原,中卫",
            "乌鲁木齐,克拉玛依,吐鲁番,哈密,昌吉,博尔塔拉,巴音郭楞,阿克苏,克孜勒苏,喀什,和田,伊犁,塔城,阿勒泰,石河子",
            "台北,新北,桃园,台中,台南,高雄,基隆,新竹,嘉义",
            "香港岛,九龙,新界",
            "澳门半岛,氹仔,路环"};

    private RelativeLayout backLayout;
    private TextView titleText, nickText, accountText, sexText, birthText, areaText;
    private ImageView avatarImg;
    private View avatarRow, nickRow;

    // 正在提交的选择，成功后才写入 SdkPrefs
    private int pendingSex, pendingY, pendingM, pendingD, pendingP, pendingA;

    private ProfileContract.ProfileCallback presenter;

    public UserDetailPanel(BasePage page) {
        super(page);
        setPresenter(new ProfilePresenter(activity, this));
    }

    @Override
    public void setPresenter(ProfileContract.ProfileCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        // initView uses every view found here, so createView must have run before it.
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_user_uc_detail_layout", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));
        avatarRow = view.findViewById(ResourceUtil.getId("rsdk_user_uc_detail_avatar_rl", activity));
        avatarImg = (ImageView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_detail_avatar_img", activity));
        nickRow = view.findViewById(ResourceUtil.getId("rsdk_user_uc_detail_nick_rl", activity));
        nickText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_detail_nick_tv", activity));
        accountText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_detail_account_tv", activity));
        sexText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_detail_sex_tv", activity));
        birthText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_detail_birth_tv", activity));
        areaText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_detail_area_tv", activity));
        return view;
    }

    @Override
    protected void initView() {
        titleText.setText(ResourceUtil.getStringId("rsdk_user_uc_detail_title", activity));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.handleBack(true);
            }
        });
        avatarRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterPanel) page).openPage(UserCenterPanel.SET_AVATAR);
            }
        });
        nickRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterPanel) page).openPage(UserCenterPanel.SET_NICK_NAME);
            }
        });
        // The account line is written once from AccountSettings; onShown does not refresh it.
        accountText.setText(AccountSettings.vname + " (UID " + AccountSettings.uid + ")");
        sexText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSex();
            }
        });
        birthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseBirthday();
            }
        });
        areaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseProvince();
            }
        });
        // The rows are drawn from SdkPrefs before any server reply, so they show the last saved
        // choices at once.
        showDetail();
        presenter.start();
    }

    @Override
    public void onShown() {
        // 从头像、昵称页返回后刷新
        presenter.start();
    }

    /**
     * Everything shown here is read back from SdkPrefs, not from the pending fields, so it
     * reflects only changes the server accepted. The birthday is printed unpadded, e.g. 1990-3-7.
     */
    private void showDetail() {
        // A saved sex outside 0..2 is shown as the nearest end; for example, 5 shows 女.
        sexText.setText(SEX[clamp(SdkPrefs.getDetailSex(activity), SEX.length)]);
        birthText.setText(SdkPrefs.getDetailBirthY(activity) + "-" + SdkPrefs.getDetailBirthM(activity) + "-" + SdkPrefs.getDetailBirthD(activity));
        int p = clamp(SdkPrefs.getDetailAddressP(activity), PROVINCES.length);
        // The stored province picks the AREAS row, which is split on commas and then indexed by
        // the stored area. For example, province 0 and area 3 give "北京 丰台".
        String[] areas = AREAS[p].split(",");
        areaText.setText(PROVINCES[p] + " " + areas[clamp(SdkPrefs.getDetailAddressA(activity), areas.length)]);
    }

    /**
     * Pins an index into 0..size-1: clamp(-1, 3) is 0, clamp(5, 3) is 2 and clamp(1, 3) is 1. With
     * size 0 it returns -1, so callers pass non-empty arrays.
     */
    static int clamp(int index, int size) {
        return index < 0 ? 0 : (index >= size ? size - 1 : index);
    }

    private void chooseSex() {
        // The saved sex is pre-checked. Picking any item, even the one already checked, closes the
        // dialog and sends a request.
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(SEX, clamp(SdkPrefs.getDetailSex(activity), SEX.length), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Kept until the "SEX" success arrives; the value sent is this same index
                        // as text.
                        pendingSex = which;
                        presenter.updateSex(String.valueOf(which));
                    }
                }).show();
    }

    /**
     * The picker opens on the saved date, and each confirm sends the year, month and day as text.
     * Nothing is saved until the "BIRTH" success arrives.
     */
    private void chooseBirthday() {
        // DatePicker 的月份从 0 开始，SdkPrefs 里从 1 开始
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                pendingY = year;
                pendingM = month + 1;
                pendingD = day;
                // The first argument is passed as null; ProfilePresenter.updateBirthday does not
                // use it.
                presenter.updateBirthday(null, String.valueOf(pendingY), String.valueOf(pendingM), String.valueOf(pendingD));
            }
        }, SdkPrefs.getDetailBirthY(activity), SdkPrefs.getDetailBirthM(activity) - 1, SdkPrefs.getDetailBirthD(activity)).show();
    }

    /**
     * Choosing a province only opens its area list. Nothing is sent until an area is picked, so
     * closing the second dialog leaves the saved area unchanged.
     */
    private void chooseProvince() {
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(PROVINCES, clamp(SdkPrefs.getDetailAddressP(activity), PROVINCES.length), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        chooseArea(which);
                    }
                }).show();
    }

    private void chooseArea(final int province) {
        final String[] areas = AREAS[province].split(",");
        // The saved area is pre-checked only when the saved province is reopened. For any other
        // province, -1 leaves the list with no item checked.
        int checked = province == SdkPrefs.getDetailAddressP(activity) ? clamp(SdkPrefs.getDetailAddressA(activity), areas.length) : -1;
        new AlertDialog.Builder(activity)
                .setTitle(PROVINCES[province])
                .setSingleChoiceItems(areas, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Province and area are kept as a pair so that showPrompt saves them
                        // together; the request itself carries the names, not the indices.
                        pendingP = province;
                        pendingA = which;
                        presenter.updateArea(PROVINCES[province], areas[which]);
                    }
                }).show();
    }

    @Override
    public void showError(String msg) {
        // Null or empty messages, such as the null sent after a JSON parse failure, fall back to a
        // generic text.
        showToast(TextUtils.isEmpty(msg) ? "请求失败，请稍后再试" : msg);
    }

    @Override
    public void showAvatar(String avatarUrl, String name) {
        nickText.setText(name);
        // The nickname is set directly. If the avatar fails to load, the default avatar drawable
        // is set.
        ImageLoader.getInstance(activity).load(avatarUrl, avatarImg, new ImageCallback() {
            @Override
            public void onSuccess(ImageView imageView, Bitmap bitmap, String url) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(ImageView imageView, String url, String errorInfo) {
                imageView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_default_avatar", activity));
            }
        });
    }

    @Override
    public void showHint(String msg) {
        showToast(msg);
    }

    /**
     * 修改成功：title 为 "SEX"、"BIRTH"、"AREA"，保存选择并刷新
     */
    @Override
    public void showPrompt(String title, String msg) {
        // Any other title changes nothing in SdkPrefs but still redraws the rows and shows the
        // message.
        if ("SEX".equals(title)) {
            SdkPrefs.setDetailSex(activity, pendingSex);
        } else if ("BIRTH".equals(title)) {
            SdkPrefs.setDetailBirthY(activity, pendingY);
            SdkPrefs.setDetailBirthM(activity, pendingM);
            SdkPrefs.setDetailBirthD(activity, pendingD);
        } else if ("AREA".equals(title)) {
            SdkPrefs.setDetailAddressP(activity, pendingP);
            SdkPrefs.setDetailAddressA(activity, pendingA);
        }
        showDetail();
        showHint(msg);
    }

    /**
     * 个人资料业务：start 读头像昵称；updateSex(性别) 改性别；updateBirthday(-, 年, 月, 日) 改生日；
     * updateArea(省份, 地区) 改地区。成功走 showPrompt(类型, msg)，失败走 showError(msg)
     */
    static class ProfilePresenter implements ProfileContract.ProfileCallback {

        private Activity activity;
        private ProfileContract.ProfileView listener;

        ProfilePresenter(Activity activity, ProfileContract.ProfileView listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onCreate() {
            // Fetches avatar and nickname. A non-200 body code ends in showError with the server
            // message. A body missing either key makes getString throw, which ends in showError
            // with a null message.
            AccountApi.getBaseInfo(activity, new ResultCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    if (response.code != 200) {
                        listener.showError(response.message);
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response.data);
                        listener.showAvatar(jsonObject.getString("avatar"), jsonObject.getString("nickname"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.showError(null);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    listener.showError(errorMsg);
                }
            });
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void updateBirthday(String nickname, String year, String month, String day) {
            AccountApi.setBirthday(activity, year, month, day, result("BIRTH"));
        }

        @Override
        public void updateSex(String sex) {
            AccountApi.setSex(activity, sex, result("SEX"));
        }

        @Override
        public void updateArea(String province, String area) {
            AccountApi.setArea(activity, province, area, result("AREA"));
        }

        /**
         * Shared by the three update calls. The type string is what UserDetailPanel.showPrompt
         * matches to decide which pending values to save, so it must stay "SEX", "BIRTH" or
         * "AREA". A transport success with a body code other than 200 goes to showError instead.
         */
        private ResultCallback result(final String type) {
            return new ResultCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    if (response.code != 200) {
                        listener.showError(response.message);
                        return;
                    }
                    listener.showPrompt(type, response.message);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    listener.showError(errorMsg);
                }
            };
        }
    }
}
