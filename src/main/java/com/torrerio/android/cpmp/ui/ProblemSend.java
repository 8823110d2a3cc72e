/*
 * Runs the screen where a user writes and submits a report: free text with inline emoticon images,
 * a leading "#category#" topic, up to three photos, an optional voice recording, and a location
 * read from stored preferences. init binds the views, restores a draft passed in as a JSON extra
 * and builds the emoticon grid, and exec clears old audio files and prepares the recorder. Tapping
 * submit validates the form and then calls commit, which copies the form into mProblem and starts
 * a worker thread. That thread uploads each photo, can mirror the text to the user's weibo
 * account, posts the report and reports the outcome through mHandelr. handleMsg then notifies and
 * deletes, updates or creates a draft. picList, topicId, strImgPath and txtTag are the state
 * shared by these steps.
 */
package com.torrerio.android.cpmp.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.torrerio.android.commons.Alert;
import com.torrerio.android.commons.App;
import com.torrerio.android.commons.BaseActivity;
import com.torrerio.android.commons.FileUtils;
import com.torrerio.android.commons.ImageAdapter;
import com.torrerio.android.commons.ImageHelper;
import com.torrerio.android.commons.PhotoView;
import com.torrerio.android.commons.SelectDialog;
import com.torrerio.android.commons.SmRedirect;
import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.commons.SpeakControl;
import com.torrerio.android.commons.WidgetUtils;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.biz.impl.DataCurlBiz;
import com.torrerio.android.cpmp.entity.Option;
import com.torrerio.android.cpmp.entity.Problem;
import com.torrerio.android.cpmp.tools.AccessTokenKeeper;
import com.torrerio.android.cpmp.tools.GroupAdapter;
import com.torrerio.android.cpmp.tools.OauthHelper;
import com.torrerio.android.cpmp.ui.square.Position;
import com.torrerio.android.cpmp.ui.square.TopicEventList;
import com.torrerio.jni.file_mgr.MediaFileUtils;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 城管通信息上报
 */
public class ProblemSend extends BaseActivity
        implements View.OnLongClickListener {
    /**
     * The one id used by every notify and cancel call, so each new notification replaces the
     * previous one.
     */
    private static final int NOTIFICATION_ID = 18;

    /**
     * Built once in init and rebuilt by handleMsg; commit posts whichever instance is current at
     * that moment.
     */
    private Notification notification = null;
    private NotificationManager manager = null;
    /**
     * Opens MainActivity when the notification is tapped.
     */
    private PendingIntent contentIntent;
    /**
     * Drawable name of the emoticon last picked from the grid, always "cgtp_face" plus two digits
     * (11 characters).
     */
    String insertImgPath = "";
    /**
     * "_id" of the draft restored from extras; handleMsg uses it to delete that draft on success
     * or overwrite it on failure. Stays empty when the screen was not opened from a draft.
     */
    private String draftBoxItemId = "";

    private Button btnSubmit = null;
    /**
     * First six characters of the restored "#category#" prefix; these are sent as "topicContent"
     * when the link span is tapped.
     */
    private String strTopic = "";
    EditText txtTag = null;
    TextView txtPosition = null;
    /**
     * Built lazily on the first call to categoryDialog and reused afterwards.
     */
    private SelectDialog categoryDialog = null;
    /**
     * Path of the last finished recording, set from the SpeakControl completion callback.
     */
    String audioPath = "";
    private SpeakControl m_speakControl = null;
    ImageView imgAudio = null;
    /**
     * The report being assembled. commit fills it from the form, the worker thread adds the server
     * id and media string, and handleMsg returns it as the activity result or stores it as a
     * draft.
     */
    Problem mProblem = new Problem();
    /**
     * Absolute paths of the attached photos in the order they were added. These paths drive the
     * thumbnail row, the three-photo limit, the uploads, the weibo picture and the draft media
     * string.
     */
    ArrayList<String> picList = new ArrayList<String>();
    private String[] addPhotoMethods = {"相机拍摄", "手机相册"};

    //携带的图片路径
    private String strImgPath = null;
    /**
     * Row of thumbnails. Each child ImageView is tagged with its file path so click and long-click
     * handlers can find the matching picList entry.
     */
    LinearLayout llMediaListLayout = null;

    /**
     * Category code chosen for the report. -1 means none yet, and submit is refused until a
     * draft's "type" or a popup choice sets it.
     */
    int topicId = -1;
    /**
     * Preferences file "initUserData", holding account values such as uname, name, level,
     * acciconid and the account type.
     */
    SmSharedPrefer userData = null;
    /**
     * Preferences file "appConfig", holding the last resolved location parts p_province, p_city,
     * p_area and p_street.
     */
    SmSharedPrefer cookieApp = null;

    private Button imgBack;

    // 腾讯
    private OAuthV1 oAuthV1;

    /**
     * Binds views and listeners, prepares the progress notification, forces login when no user
     * name is stored, restores a draft from the "currentProblem" extra and wires the emoticon
     * grid.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.problem_send);
        // Progress notification that commit posts and then cancels straight away when a report is
        // queued.
        notification = new Notification(R.drawable.icon, "正在上报中……",
                System.currentTimeMillis());
        notification.icon = R.drawable.icon;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_LIGHTS;

        // Tapping the notification opens MainActivity.
        contentIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                MainActivity.class), 0);
        notification.setLatestEventInfo(ProblemSend.this, "城管通消息提示",
                "问题正在上报过程中……", contentIntent);
        manager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        txtTag = (EditText) findViewById(R.id.edit_val);

        // Screen size used to size both popups: width/1.3 by height/2.8 for photo source and
        // width/1.3 by height/2.5 for category. On a 720x1280 screen that gives 553x457 and
        // 553x512 pixels.
        display = getWindowManager().getDefaultDisplay();
        point = new Point();
        m_width = display.getWidth();
        m_height = display.getHeight();

        inFlater = getLayoutInflater();

        rdoCategory = (RadioButton) findViewById(R.id.rdo_category);
        rdoCategory.setOnClickListener(this);

        rdoAudio = (RadioButton) findViewById(R.id.rdo_audio);
        rdoAudio.setOnClickListener(this);

        rdoPicture = (RadioButton) findViewById(R.id.rdo_picture);
        rdoPicture.setOnClickListener(this);

        rdoLocal = (RadioButton) findViewById(R.id.rdo_local);
        rdoLocal.setOnClickListener(this);

        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        imgAudio = (ImageView) findViewById(R.id.img_audio);
        imgAudio.setOnClickListener(this);

        imgBack = (Button) findViewById(R.id.imv_back);
        imgBack.setOnClickListener(this);
        llMediaListLayout = (LinearLayout) findViewById(R.id.ll_media_list);

        txtTipImg = (TextView) findViewById(R.id.txt_tip_img);

        userData = new SmSharedPrefer(this, "initUserData");
        cookieApp = new SmSharedPrefer(this, "appConfig");
        txtPosition = (TextView) findViewById(R.id.txt_position_info);

        // The stored street may be the literal text "null" as well as absent; either way the
        // location is shown as failed, otherwise area and street are joined with a space.
        if (cookieApp.getVal("p_street") == null || "null".equals(cookieApp.getVal("p_street"))) {
            txtPosition.setText("定位失败");
        } else {
            txtPosition.setText(cookieApp.getVal("p_area") + " "
                    + cookieApp.getVal("p_street"));
        }

        // With no stored user name, LoginActivity is started with this activity's own intent so
        // its extras go along. The request-5 result closes this screen unless login reports
        // isSuccess.
        if (userData.getVal("uname") == null || "".equals(userData.getVal("uname"))) {
            Intent intent = this.getIntent();
            intent.setClass(ProblemSend.this, LoginActivity.class);

            startActivityForResult(intent, 5);
        }
        // Restores a draft. The extra holds one JSON object with "_id", "text", "type" and
        // "medias".
        if (getIntent().getExtras() != null) {
            currentProblemJson = getIntent().getExtras().getString("currentProblem");
            // 将json字符串转换为JSONArray
            try {
                JSONArray jArray = null;
                // Brackets turn the object into a one-element array. A missing extra yields
                // "[null]", whose getJSONObject call throws the JSONException caught below.
                jArray = new JSONArray("[" + currentProblemJson + "]");
                int j = jArray.length();
                for (int i = 0; i < j; i++) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    draftBoxItemId = jObj.getString("_id");
                    String temp = jObj.getString("text");
                    // Text starting with "#" is read as "#category#content". For
                    // "#市容环境#路面破损,cgtp_face01," temp1 is "市容环境#路面破损,cgtp_face01," and intPosition
                    // is 4. strCategory becomes "市容环境#", strContent becomes "路面破损,cgtp_face01,"
                    // and result is "#市容环境#".
                    if (temp != null && !"".equals(temp) && "#".equals(temp.subSequence(0, 1))) {
                        String temp1 = temp.substring(1, temp.length());
                        int intPosition = temp1.indexOf("#");
                        String strCategory = temp1.substring(0, intPosition + 1);
                        // The draft's "type" becomes the category code, so a restored draft passes
                        // the category check on submit.
                        topicId = Integer.parseInt(jObj.getString("type"));
                        String strContent = temp1.substring(intPosition + 1, temp1.length());
                        String result = "#" + strCategory;
                        // 实现点击超级链接，进入指定的地址(活动单个详细列表)
                        txtTag.setMovementMethod(LinkMovementMethod.getInstance());
                        SpannableString spannableString2 = new SpannableString(result);
                        // A six-character span covers the whole prefix for a four-character
                        // category name such as "#市容环境#". Tapping it opens TopicEventList;
                        // setClass replaces the ProblemsListActivity target set in the
                        // constructor.
                        strTopic = result.substring(0, 6);
                        spannableString2.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(ProblemSend.this,
                                        ProblemsListActivity.class);
                                intent.putExtra("topicContent", strTopic);
                                intent.setClass(ProblemSend.this, TopicEventList.class);
                                ProblemSend.this.startActivity(intent);
                            }

                        }, 0, 6, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                        txtTag.setText(spannableString2);

                        // Rebuilds the content token by token. Split drops trailing empty strings,
                        // so "路面破损,cgtp_face01," gives two tokens: "路面破损," is appended as text and
                        // "cgtp_face01," is appended as an image.
                        String[] results = strContent.split(",");

                        for (int i1 = 0; i1 < results.length; i1++) {
                            if (results[i1].contains("cgtp_face")) {
                                int length = results[i1].length();
                                // The emoticon name is taken as the last 11 characters of the
                                // token, which matches the names the grid produces.
                                String name = results[i1].substring(length - 11, length);
                                try {
                                    Field field = R.drawable.class.getDeclaredField(name);
                                    int resourceId;

                                    // Reads the static int id of the named R.drawable field by
                                    // reflection. A name with no such field ends in
                                    // NoSuchFieldException, and that token is dropped.
                                    resourceId = Integer.parseInt(field.get(null)
                                            .toString());
                                    Drawable d = getResources().getDrawable(
                                            resourceId);// 获取这个表情的图片
                                    d.setBounds(0, 0, 50, 50);
                                    SpannableString spannableString = new SpannableString(
                                            results[i1] + ",");
                                    // The image span starts where the name starts and runs one
                                    // past the token so it also hides the comma. Any text before
                                    // the name in the same token stays plain.
                                    spannableString.setSpan(new ImageSpan(d),
                                            results[i1].length() - name.length(),
                                            results[i1].length() + 1,
                                            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    txtTag.append(spannableString);
                                } catch (SecurityException e1) {
                                    e1.printStackTrace();
                                } catch (NoSuchFieldException e1) {
                                    e1.printStackTrace();
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (i1 == results.length - 1) {
                                    txtTag.append(results[i1]);
                                } else {
                                    txtTag.append(results[i1] + ",");
                                }
                            }
                        }
                    } else {
                        // Text without the "#" prefix is rendered as HTML.
                        txtTag.setText(Html.fromHtml(temp));
                    }

                    //求媒体文件在json数据中的位置
                    if (!"".equals(jObj.getString("medias"))) {
                        for (int k = 0; k < jObj.getString("medias").split(",").length; k++) {
                            strImgPath = jObj.getString("medias").split(",")[k].trim();
                            picList.add(strImgPath);

                            ImageView img = WidgetUtils.addImg(ProblemSend.this,
                                    strImgPath, this, this);
                            img.setTag(strImgPath);
                            llMediaListLayout.addView(img);
                            txtTipImg.setVisibility(View.VISIBLE);
                        }

                    }

                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // Static token read here and later passed to StatusesAPI on the worker thread.
        accessToken = AccessTokenKeeper.readAccessToken(this);

        gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(new ImageAdapter(this));
        gridview.setBackgroundResource(R.drawable.bg0);
        // Grid position p maps to drawable cgtp_faceNN with NN = p+1 padded to two digits:
        // position 0 gives cgtp_face01 and position 11 gives cgtp_face12.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    int realNum = position + 1;
                    if (realNum < 10) {
                        insertImgPath = "cgtp_face0" + realNum;
                    } else {
                        insertImgPath = "cgtp_face" + Integer.toString(realNum);
                    }

                    field = R.drawable.class.getDeclaredField(insertImgPath);

                    int resourceId = Integer.parseInt(field.get(null).toString());
                    Drawable d = getResources()
                            .getDrawable(resourceId);// 获取这个表情的图片
                    d.setBounds(0, 0, 50, 50);
                    // The name is inserted with a trailing comma and the image covers both. The
                    // stored text then splits on commas back into whole emoticon tokens.
                    SpannableString spannableString = new SpannableString(
                            insertImgPath + ",");
                    spannableString
                            .setSpan(
                                    new ImageSpan(d),
                                    0,
                                    insertImgPath.length() + 1,
                                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                    txtTag.append(spannableString);
                    // The grid closes after each pick, so picking another emoticon needs another
                    // toggle.
                    gridview.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts clearing old recordings, binds the text field's tap handler, creates the recorder and
     * applies any "defaultVal" text.
     */
    @Override
    protected void exec() {

        // 删除音频目录下的所有文件
        final File audioDir = new File(FileUtils.APP_ROOT + "/audio");

        if (audioDir.exists()) {
            // Deleting runs off the UI thread. Only plain files are removed; subdirectories stay,
            // and a null listing ends the loop at once.
            new Thread() {
                public void run() {
                    File[] files = audioDir.listFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        if (files[i].exists() && files[i].isFile()) {
                            files[i].delete();
                        }
                    }

                }
            }.start();

        }

        // Tapping the text field closes an open emoticon grid so the keyboard and grid are not
        // shown together.
        txtTag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (gridview.getVisibility() == View.VISIBLE) {// 表情是显示状态时
                    gridview.setVisibility(View.GONE);// 表情替换为隐藏
                }
            }
        });

        // Recording completion stores the path in mProblem and reveals the play icon. Playback
        // completion puts back the idle icon that the play click had swapped out.
        m_speakControl = new SpeakControl(ProblemSend.this) {
            @Override
            public void onRecordCompletion(String path) {
                mProblem.setAudioPath(path);

                audioPath = path;
                imgAudio.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMediaCompletion() {
                imgAudio.setImageResource(R.drawable.ic_audio);
                super.onMediaCompletion();
            }
        };
        // A "defaultVal" extra replaces whatever the text field currently holds.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("defaultVal") != null) {
                txtTag.setText(getIntent().getExtras().getString("defaultVal"));
            }
        }

    }

    /**
     * Runs on the handler thread for messages from the worker thread. The two weibo codes carry
     * arg1 0 for success and 1 for failure. R.id.btn_submit is reused as the "what" of the report
     * outcome, with the same arg1 meaning.
     */
    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case SEND_TO_SINA_WEIBO:
                switch (msg.arg1) {
                    case 0:
                        Toast.makeText(this, "已经同步发表在您的新浪微博！",
                                Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        Toast.makeText(this, "同步新浪微博失败！",
                                Toast.LENGTH_LONG).show();
                        break;
                }
                break;
            case SEND_TO_TENCENT_WEIBO:
                switch (msg.arg1) {
                    case 0:
                        Toast.makeText(this, "已经同步发表在您的腾讯微博！",
                                Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        Toast.makeText(this, "同步腾讯微博失败！",
                                Toast.LENGTH_LONG).show();
                        break;
                }
                break;
            case R.id.btn_submit:
                // Closes any progress popup before the outcome is shown.
                Alert.progressClose();

                if (msg.arg1 == 0) {
                    notification = new Notification(R.drawable.icon,
                            "上报成功！", System.currentTimeMillis());
                    notification.icon = R.drawable.icon;
                    notification.flags |= Notification.FLAG_ONGOING_EVENT;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.defaults = Notification.DEFAULT_LIGHTS;

                    contentIntent = PendingIntent.getActivity(this, 0,
                            new Intent(this, MainActivity.class), 0);
                    notification.setLatestEventInfo(this, "城管通消息提示",
                            "问题上报成功！", contentIntent);

                    // Posting and cancelling right away gives a brief success alert without
                    // leaving an entry in the notification shade.
                    manager.notify(NOTIFICATION_ID, notification);
                    manager.cancel(NOTIFICATION_ID);

                    // 草稿箱列表包含的数据
                    if (getIntent().getExtras() != null
                            && getIntent().getExtras().getString("source") != null) {
                        Toast.makeText(this, "删除草稿箱中的相关数据", Toast.LENGTH_SHORT).show();
                        DataCurlBiz.deleteProblems(draftBoxItemId);
                    }

                    Intent intent = getIntent();
                    // The sent problem, now carrying the server id set by the worker thread, goes
                    // back to the caller as the result.
                    intent.putExtra("newProblem", mProblem);
                    setResult(RESULT_OK, intent);
                } else {
                    manager.cancel(NOTIFICATION_ID);
                    // 草稿箱列表包含的数据
                    if (getIntent().getExtras() != null
                            && getIntent().getExtras().getString("source") != null) {
                        // On failure the same draft is overwritten under its old id, with category
                        // "101", level "null" and the image path list as its media string.
                        mProblem.setCategory("101");
                        mProblem.setMediaStr(mProblem.getImgPath());
                        mProblem.setLevel("null");
                        mProblem.setId(draftBoxItemId);
                        DataCurlBiz.updateProblem(mProblem);
                        Toast.makeText(this, "更新草稿箱中的相关数据", Toast.LENGTH_SHORT).show();
                    } else {

                        manager.cancel(NOTIFICATION_ID);
                        notification = new Notification(R.drawable.icon, "发布失败，已经存入草稿箱！",
                                System.currentTimeMillis());
                        notification.icon = R.drawable.icon;
                        notification.flags |= Notification.FLAG_ONGOING_EVENT;
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notification.defaults = Notification.DEFAULT_LIGHTS;
                        notification.setLatestEventInfo(this, "标题", "内容", null);
                        manager.notify(NOTIFICATION_ID, notification);
                        manager.cancel(NOTIFICATION_ID);

                        // A failed new report is saved as a new draft under a random id, with the
                        // same category, level and media values used for drafts.
                        mProblem.setCategory("101");
                        mProblem.setMediaStr(mProblem.getImgPath());
                        mProblem.setLevel("null");
                        mProblem.setId(WidgetUtils.generateRandom());
                        DataCurlBiz.addProblem(mProblem);
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Builds an XML request carrying user name, user type and text as escaped attributes, plus one
     * Media element per file as Base64. A blank "ut" value is sent as "0".
     */
    String getRequestStr() {
        SmSharedPrefer cookie = new SmSharedPrefer(this, "initUserData");
        String ut;
        if ("".equals(cookie.getVal("ut", "").trim())) {
            ut = "0";
        } else {
            ut = cookie.getVal("ut");
        }
        // 属性值需转义，避免破坏XML结构
        StringBuilder requetStr = new StringBuilder(
                "<Request UserName=\"" + TextUtils.htmlEncode(String.valueOf(cookie.getVal("uname")))
                        + "\" UserType=\"" + TextUtils.htmlEncode(String.valueOf(ut)) + "\" TaskDesc=\""
                        + TextUtils.htmlEncode(String.valueOf(mProblem.getTag())) + "\" >");
        if (mProblem.getAudioPath() != null) {
            try {
                String mediaStr = MediaFileUtils.encodeBase64(mProblem
                        .getAudioPath());
                // Audio is Type 1 and images are Type 0. Size is the length of the Base64 text,
                // not of the file.
                requetStr.append("<Media Size=\"" + mediaStr.length()
                        + "\"  Type=\"1\" Code=\"" + mediaStr + "\" />");
            } catch (FileNotFoundException e) {
            }
        }

        if (mProblem.getImgPath() != null && mProblem.getImgPath().length() > 0) {
            // Each comma-separated image path becomes its own Media element; paths whose files are
            // missing are skipped.
            for (String path : mProblem.getImgPath().split(",")) {
                try {
                    String mediaStr = MediaFileUtils.encodeBase64(path);
                    requetStr.append("<Media Size=\"" + mediaStr.length()
                            + "\"  Type=\"0\" Code=\"" + mediaStr + "\" />");
                } catch (FileNotFoundException e) {
                }
            }
        }

        requetStr.append("</Request>");
        return requetStr.toString();
    }

    /**
     * Routes clicks from the thumbnails, back, submit, playback, location, category, photo and
     * emoticon buttons. Most branches close the emoticon grid first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case WidgetUtils.IMG_ID:
                if (gridview.getVisibility() == View.VISIBLE) {// 表情是显示状态时
                    gridview.setVisibility(View.GONE);// 表情替换为隐藏
                }

                // The thumbnail's tag holds its file path, which is opened in the image viewer.
                WidgetUtils.showImgBox(v.getTag().toString(), this);

                break;
            case R.id.imv_back:

                if (gridview.getVisibility() == View.VISIBLE) {// 表情是显示状态时
                    gridview.setVisibility(View.GONE);// 表情替换为隐藏
                }
                ProblemSend.this.finish();
                break;
            case R.id.btn_submit:


                InputMethodManager immm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                immm.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                if (gridview.getVisibility() == View.VISIBLE) {// 表情是显示状态时
                    gridview.setVisibility(View.GONE);// 表情替换为隐藏
                }

                // The trimmed text must have at least 7 characters. A category prefix like
                // "#市容环境#" is 6 characters, so it fails alone and passes with one more character.
                // Empty and short text get the same message.
                if (txtTag.getText().toString().trim().equals("")) {
                    Alert.progressClose();
                    Toast.makeText(this, "请您输入上报内容", Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else {
                    if (txtTag.getText().toString().trim().length() < 7) {
                        Alert.progressClose();
                        Toast.makeText(this, "请您输入上报内容", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                }
                // Blocks submit until a category is chosen from the popup or restored from a
                // draft.
                if (topicId == -1) {
                    Alert.progressClose();
                    Toast.makeText(this, "请选择事件分类", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // With no photo, submit waits for the user to confirm in a dialog; cancelling just
                // closes it and keeps the form.
                if (picList.size() < 1) {
                    new AlertDialog.Builder(ProblemSend.this)
                            .setTitle("温馨提示")
                            .setMessage("上传图片有利于相关部门快速处理，确定不上传图片？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            commit();
                                        }
                                    }).setNegativeButton("取消", null)
                            .show();
                } else {
                    commit();

                }

                break;
            case R.id.img_audio:
                // Starts playback of the recording and shows the pause-style icon until
                // onMediaCompletion restores the idle one.
                m_speakControl.play();
                imgAudio.setImageResource(R.drawable.ic_audio_suspend);
                break;
            case R.id.rdo_local:
                if (gridview.getVisibility() == View.VISIBLE) {// 表情是显示状态时
                    gridview.setVisibility(View.GONE);// 表情替换为隐藏
                }
                Intent it = new Intent();
                // App.y is sent as latitude and App.x as longitude, with the stored street as the
                // description.
                it.putExtra("lati", String.valueOf(App.y));// y
                it.putExtra("lng", String.valueOf(App.x));// x
                it.putExtra("desc", cookieApp.getVal("p_street"));

                it.setClass(ProblemSend.this, Position.class);
                startActivity(it);
                break;
            case R.id.rdo_category:


                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                if (gridview.getVisibility() == View.VISIBLE) {// 表情是显示状态时
                    gridview.setVisibility(View.GONE);// 表情替换为隐藏
                }

                showWindow(v);

                break;
            case R.id.rdo_picture:
                // Opens the photo-source popup. Selecting a row forwards that row's radio button
                // to rdo_dialog_photo_handler.
                InputMethodManager immmm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                immmm.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                if (gridview.getVisibility() == View.VISIBLE) {// 表情是显示状态时
                    gridview.setVisibility(View.GONE);// 表情替换为隐藏
                }

                dialogView = inFlater.inflate(R.drawable.dialog_box, null, false);

                ((TextView) dialogView.findViewById(R.id.dialog_title)).setText("请选择图片来源");

                dialogLV = (ListView) dialogView.findViewById(R.id.lv_dialog_data);
                dialogLV.setAdapter(PhotoView.getPhotoViewItem(getLayoutInflater()));
                dialogLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View viewItem,
                                            int arg2, long arg3) {
                        RadioButton rdo = (RadioButton) viewItem.findViewById(R.id.rdo_photo);
                        rdo_dialog_photo_handler(rdo);
                    }
                });
                // The popup is created only once, sized width/1.3 by height/2.8, and shown centred
                // on later taps.
                if (alert == null) {
                    alert = new PopupWindow(dialogView, (int) (m_width / 1.3),
                            (int) (m_height / 2.8));
                }

                alert.setFocusable(true);// 加上后就ok了
                alert.setOutsideTouchable(true); // 设置点击屏幕其它地方弹出框消失

                alert.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句

                WindowManager windowManager = (WindowManager) this
                        .getSystemService(Context.WINDOW_SERVICE);
                @SuppressWarnings("deprecation")
                int xPos = windowManager.getDefaultDisplay().getWidth() / 5
                        - alert.getWidth() / 5;
                Log.i("coder", "windowManager.getDefaultDisplay().getWidth()/2:"
                        + windowManager.getDefaultDisplay().getWidth() / 2);
                Log.i("coder", "popupWindow.getWidth()/2:" + alert.getWidth() / 2);
                Log.i("coder", "xPos:" + xPos);

                alert.showAtLocation(v, Gravity.CENTER, 0, 0);

                break;
            // This button toggles the emoticon grid: it shows a hidden grid and hides a visible
            // one, after closing the keyboard.
            case R.id.rdo_audio:
                InputMethodManager immmmm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                immmmm.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                if (gridview.getVisibility() == View.GONE) {// 表情是隐藏状态时
                    gridview.setVisibility(View.VISIBLE);// 显示表情
                } else {
                    gridview.setVisibility(View.GONE);// 表情替换为隐藏
                }
                break;
        }

    }

    /** 处理对话窗口的图片来源选择 */
    public void rdo_dialog_photo_handler(View view) {
        TextView txt = (TextView) ((View) view.getParent())
                .findViewById(R.id.lbl_photo);
        if (txt.getText().toString().trim().startsWith("相")) {
            // 从系统相册中选择
            Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(choosePictureIntent, 4);

        } else {
            // 拍摄照片
            intentPic();
        }
        dialog_cencel_handler(null);
    }

    /** 关闭对话框 */
    public void dialog_cencel_handler(View view) {
        if (alert != null) {
            alert.dismiss();
        }
    }


    /**
     * Prepares a file for the camera and launches the capture with request 1. The full-size image
     * goes to the EXTRA_OUTPUT file, and onActivityResult later reads its path from strImgPath.
     */
    void intentPic() {

        File file = new File(Environment.getExternalStorageDirectory().getPath()
                + File.separator + "urban_problems_support" + "/photo/");
        file.mkdirs();

        strImgPath = FileUtils.APP_ROOT + "/photo";

        Intent imageCaptureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        // File names are a timestamp to the second, so two captures in the same second share a
        // name.
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        fileName = fileName + ".jpg";

        File out = new File(strImgPath, fileName);
        try {
            out.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // strImgPath now holds the full output path, which the request-1 result adds to picList.
        strImgPath += File.separator + fileName;
        Uri uri = Uri.fromFile(out);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        imageCaptureIntent
                .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

        startActivityForResult(imageCaptureIntent, 1);

    }

    private LocationClient mLocClient;

    /**
     * Configures location options with GPS off, bd09ll coordinates and a 50000 ms scan interval.
     * mLocClient must be assigned before this runs.
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(false);// 是否打开GPS
        option.setCoorType("bd09ll");// 设置返回值的坐标类型。
        option.setScanSpan(50000);// 设置发起定位请求的间隔时间为50000ms
        mLocClient.setLocOption(option);
    }

    /**
     * Shows a category picker built once from seven name/code pairs. Choosing one sets topicId and
     * rewrites the text with the new "#name#" prefix.
     */
    void categoryDialog(View view) {
        if (categoryDialog == null) {
            ArrayList<Option> options = new ArrayList<Option>();
            options.add(new Option("发布路况", "00"));
            options.add(new Option("市容环境", "01"));
            options.add(new Option("宣传广告", "02"));
            options.add(new Option("施工管理", "03"));
            options.add(new Option("突发事件", "04"));
            options.add(new Option("街面秩序", "05"));
            options.add(new Option("扩展事件", "21"));
            categoryDialog = new SelectDialog("城市事件",
                    options, this, new SelectDialog.IOptionHandler() {
                @Override
                public void callback(Option option) {
                    topicId = Integer.parseInt(option.getVal());

                    // The text comes out without spans, so emoticons appear as their "cgtp_faceNN"
                    // names and are turned back into images by the comma split below.
                    String text = txtTag.getText().toString();
                    // 判断exitValue中是否含有话题，如果含有，删除
                    if (text.startsWith("#")) {
                        // Strips an existing prefix. For "#市容环境#abc", the part after the first "#"
                        // is "市容环境#abc", its "#" is at index 4, and 4+2 = 6 gives "abc".
                        int offset = text.substring(text.indexOf("#") + 1).indexOf("#") + 2;
                        text = text.substring(offset);
                    }
                    text = "#" + option.getName() + "#" + text;

                    String[] results = text.split(",");
                    for (int i1 = 0; i1 < results.length; i1++) {
                        if (results[i1].contains("cgtp_face")) {
                            int length = results[i1].length();
                            String name = results[i1].substring(length - 11, length);
                            try {
                                field = R.drawable.class.getDeclaredField(name);
                                int resourceId;

                                resourceId = Integer.parseInt(field.get(null).toString());
                                Drawable d = getResources().getDrawable(resourceId);// 获取这个表情的图片
                                d.setBounds(0, 0, 50, 50);
                                SpannableString spannableString = new SpannableString(results[i1] + ",");
                                spannableString.setSpan(new ImageSpan(d),
                                        results[i1].length() - name.length(),
                                        results[i1].length() + 1,
                                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                                txtTag.append(spannableString);
                            } catch (SecurityException e1) {
                                e1.printStackTrace();
                            } catch (NoSuchFieldException e1) {
                                e1.printStackTrace();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (i1 == results.length - 1) {
                                txtTag.append(results[i1]);
                            } else {
                                txtTag.append(results[i1] + ",");
                            }
                        }
                    }

                    // Moves the cursor to the end of the rebuilt text.
                    txtTag.setSelection(txtTag.length());
                }
            });

        }

        categoryDialog.show();
    }

    /**
     * Refuses to send while recording is active or when more than three photos are attached.
     * Otherwise it fills mProblem, posts the progress notification, starts the worker thread and
     * closes the screen without waiting for it.
     */
    void commit() {
        if (m_speakControl != null && m_speakControl.isListening()) {

            Toast.makeText(this, "请您先结束录音", Toast.LENGTH_SHORT).show();
        } else {
            if (picList.size() != 0 && picList.size() > 3) {
                Toast.makeText(
                        ProblemSend.this,
                        "最多上传三张图片，长按图片可删除。",
                        Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // Disables the button so a second tap cannot start a second upload.
            btnSubmit.setEnabled(false);

            // The list's toString gives "[a, b]"; removing the brackets leaves "a, b", and an
            // empty list leaves "".
            mProblem.setImgPath(picList.toString()
                    .substring(1, picList.toString().length() - 1));
            mProblem.setTag(txtTag.getText().toString());
            mProblem.setUname(userData.getVal("uname"));
            mProblem.setName(userData.getVal("name"));
            mProblem.setIcon(userData.getVal("acciconid"));
            mProblem.setLevel(userData.getVal("level"));
            mProblem.setTopicId(topicId + "");
            mProblem.setType(topicId + "");
            mProblem.setLng(App.x + "");
            mProblem.setLat(App.y + "");
            // Joins the four stored location parts with commas, unless the position text still
            // starts with "正在获取位置"; then the literal "null" is stored.
            if (!txtPosition.getText().toString()
                    .startsWith("正在获取位置")) {
                mProblem.setAddr(cookieApp.getVal("p_province")
                        + "," + cookieApp.getVal("p_city") + ","
                        + cookieApp.getVal("p_area") + ","
                        + cookieApp.getVal("p_street"));
            } else {
                mProblem.setAddr("null");
            }
            mProblem.setFlashTime(new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss").format(new Date()));

            // Posting and at once cancelling the progress notification only flashes it.
            Alert.popup(this, "发送内容已进入队列");
            manager.notify(NOTIFICATION_ID, notification);
            manager.cancel(NOTIFICATION_ID);

            // Worker thread: uploads photos one by one, then sends the optional weibo post, then
            // posts the report and sends the btn_submit outcome message.
            new Thread() {
                public void run() {
                    List<NameValuePair> params = null;

                    if (picList.size() != 0) {
                        String imgPath = null;
                        params = new ArrayList<NameValuePair>();
                        StringBuffer sb = new StringBuffer("");
                        for (String media : picList) {
                            params.clear();
                            // Each photo is first shrunk to a 120x120 thumbnail saved under one
                            // fixed cache name. Each pass overwrites the file, which works because
                            // the loop uploads in sequence.
                            Bitmap bitmap = ImageHelper
                                    .resizeImage(
                                            ImageHelper
                                                    .getLoacalBitmap(media),
                                            120, 120);
                            try {
                                ImageHelper.saveFile(bitmap,
                                        "tempThumbImage.jpg");
                                imgPath = ImageHelper.CACHE_PATH + "tempThumbImage.jpg";
                                params.add(new BasicNameValuePair("media", imgPath));
                                thumbMediaId = SmRedirect.postMedia(getString(R.string.root) + getString(R.string.up_media), params);

                                // The full image is uploaded only after its thumbnail got an id.
                                // With ids t1/f1 and t2/f2, sb becomes "t1;f1,t2;f2,".
                                if (thumbMediaId != null && !"".equals(thumbMediaId)) {
                                    sb.append(thumbMediaId + ";");
                                    params.clear();
                                    params.add(new BasicNameValuePair("media", media));
                                    System.err.println("postMedia" + params.toString());
                                    fullMediaId = SmRedirect.postMedia(getString(R.string.root) + getString(R.string.up_media), params);
                                    if (fullMediaId != null) {
                                        sb.append(fullMediaId + ",");
                                    }

                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }

                        if (sb.length() > 0) {
                            // Drops the final separator, so "t1;f1,t2;f2," becomes "t1;f1,t2;f2".
                            // When every thumbnail upload fails, sb is empty and mediaStr is left
                            // unchanged.
                            String result = sb.substring(0, sb.length() - 1);
                            mProblem.setMediaStr(result);
                        }
                    }
                    //图片上传完成后，上传问题信息
                    params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("uname", mProblem.getUname()));
                    params.add(new BasicNameValuePair("name", mProblem.getName()));
                    params.add(new BasicNameValuePair("topic", mProblem.getTopicId()));
                    params.add(new BasicNameValuePair("text", mProblem.getTag()));
                    params.add(new BasicNameValuePair("mediaids", mProblem.getMediaStr()));


                    //发送微博处理

                    if (picList.size() == 0) {
                        picWeibo = "";
                    } else {
                        picWeibo = picList.get(0);
                    }

                    // 去除表情符号
                    StringBuilder sbSub = new StringBuilder();
                    // Emoticon tokens lose their last 11 characters and their comma.
                    // "路面破损,cgtp_face01" splits into "路面破损" and "cgtp_face01", giving "路面破损,".
                    String[] results = mProblem.getTag().split(",");
                    for (int i = 0; i < results.length; i++) {
                        if (results[i].contains("cgtp_face")) {
                            int length = results[i].length();
                            sbSub.append(results[i].substring(0, length - 11));
                        } else {
                            if (i == results.length - 1) {
                                sbSub.append(results[i]);
                            } else {
                                sbSub.append(results[i] + ",");
                            }
                        }
                    }

                    weiboContent = sbSub.toString();

                    // The stored account type picks the target: "qq" posts through TAPI and "sina"
                    // through StatusesAPI. Any other type skips weibo, and in each case the
                    // picture variant is used when a photo exists.
                    if ("qq".equals(userData.getVal("type"))) {
                        oAuthV1 = OauthHelper.readOAuth(ProblemSend.this);
                        TAPI tAPI = new TAPI("1.0");
                        try {
                            String response = null;
                            // 有图片的话，就调用带图片的接口，没有图片，就调用其他接口
                            if ("".equals(picWeibo)) {
                                response = tAPI.add(oAuthV1, "json",
                                        weiboContent, "127.0.0.1");

                            } else {
                                response = tAPI.addPic(oAuthV1, "json",
                                        weiboContent, "127.0.0.1", picWeibo);

                            }
                            // A non-null response counts as success; any exception reports failure
                            // instead. The connection is shut down in both cases.
                            Message msg = mHandelr
                                    .obtainMessage(SEND_TO_TENCENT_WEIBO);
                            if (response != null) {
                                msg.arg1 = 0;

                            } else {
                                msg.arg1 = 1;
                            }
                            msg.sendToTarget();
                        } catch (Exception e) {
                            Log.e("ProblemSend", e.toString());
                            Message msg = mHandelr
                                    .obtainMessage(SEND_TO_TENCENT_WEIBO);
                            msg.arg1 = 1;
                            msg.sendToTarget();
                            e.printStackTrace();
                        }
                        tAPI.shutdownConnection();

                    } else if ("sina".equals(userData.getVal("type"))) {
                        // StatusesAPI answers through callbacks: onComplete and onError send the
                        // result message, while onIOException only logs and no result reaches the
                        // UI.
                        StatusesAPI statusesAPI = new StatusesAPI(accessToken);

                        // 有图片的话，就调用带图片的接口，没有图片，就调用其他接口
                        if ("".equals(picWeibo)) {
                            statusesAPI.update(weiboContent, "", "",
                                    new RequestListener() {

                                        @Override
                                        public void onIOException(IOException arg0) {
                                            Log.e("ProblemSend", arg0.toString());
                                        }

                                        @Override
                                        public void onError(WeiboException arg0) {
                                            Message msg = mHandelr
                                                    .obtainMessage(SEND_TO_SINA_WEIBO);
                                            msg.arg1 = 1;
                                            msg.sendToTarget();
                                            Log.e("ProblemSend", arg0.toString());
                                        }

                                        @Override
                                        public void onComplete(String arg0) {
                                            Message msg = mHandelr
                                                    .obtainMessage(SEND_TO_SINA_WEIBO);
                                            msg.arg1 = 0;
                                            msg.sendToTarget();
                                            Log.i("ProblemSend", arg0.toString());

                                        }
                                    });
                        } else {
                            statusesAPI.upload(weiboContent,
                                    picWeibo, "", "", new RequestListener() {

                                        @Override
                                        public void onIOException(IOException arg0) {
                                            Log.e("ProblemSend", arg0.toString());
                                        }

                                        @Override
                                        public void onError(WeiboException arg0) {
                                            Message msg = mHandelr
                                                    .obtainMessage(SEND_TO_SINA_WEIBO);
                                            msg.arg1 = 1;
                                            msg.sendToTarget();
                                            Log.e("ProblemSend", arg0.toString());
                                        }

                                        @Override
                                        public void onComplete(String arg0) {
                                            Message msg = mHandelr
                                                    .obtainMessage(SEND_TO_SINA_WEIBO);
                                            msg.arg1 = 0;
                                            msg.sendToTarget();
                                            Log.i("ProblemSend", arg0.toString());
                                        }
                                    });
                        }

                    }

                    // Coordinates come from App.x and App.y. The address is sent only when it is
                    // not blank, so the literal "null" fallback is still sent.
                    params.add(new BasicNameValuePair("x", mProblem.getLng()));
                    params.add(new BasicNameValuePair("y", mProblem.getLat()));
                    if (!"".equals(mProblem.getAddr().trim())) {
                        params.add(new BasicNameValuePair("addr", mProblem.getAddr()));
                    }
                    params.add(new BasicNameValuePair("icon", userData.getVal("acciconid")));
                    System.err.println("post" + params.toString());
                    String result = SmRedirect.post(getString(R.string.root) + getString(R.string.up), params);
                    Message msg = mHandelr.obtainMessage(R.id.btn_submit);
                    try {
                        // A null or blank reply, or "-1" after a connect timeout, marks the report
                        // as failed, and handleMsg then stores it as a draft. Any other reply is
                        // kept as the problem id.
                        if (result == null || "-1".equals(result)) {
                            msg.arg1 = 1;
                        } else if (!"".equals(result.trim())) {
                            mProblem.setId(result.trim());
                            msg.arg1 = 0;

                            // 处理mediaIds
                            StringBuilder sb = new StringBuilder("[");
                            for (String media : picList) {

                                sb.append("{type:0,id:'file://");
                                sb.append(media);
                                sb.append("'},");

                            }
                            sb.replace(sb.length() - 1, sb.length(), "]");
                            mProblem.setMediaStr(sb.toString());
                            picList.clear();
                        } else {
                            msg.arg1 = 1;
                        }
                    } catch (NumberFormatException e) {
                        msg.arg1 = 1;
                    }
                    // The outcome reaches handleMsg even though the screen has already been told
                    // to finish.
                    msg.sendToTarget();

                }
            }.start();
            // The screen closes right away; the upload continues on the worker thread.
            finish();

        }
    }

    /**
     * Handles results only when resultCode is RESULT_OK. 1 is a camera photo, 4 a gallery pick, 5
     * login and 6 a category choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // The camera has already written the file named in strImgPath. It is passed to
                // FileUtils.photoHandler with 512 and shown as a thumbnail.
                picList.add(strImgPath);
                FileUtils.photoHandler(strImgPath, 512);

                ImageView img = WidgetUtils.addImg(ProblemSend.this,
                        strImgPath, this, this);
                img.setTag(strImgPath);
                llMediaListLayout.addView(img);
                txtTipImg.setVisibility(View.VISIBLE);

            } else if (requestCode == 4) {// 从相册选择图片
                if (resultCode == RESULT_OK) {
                    Uri imageFileUri = data.getData();

                    Display currentDisplay = getWindowManager().getDefaultDisplay();
                    int dw = currentDisplay.getWidth();
                    // The gallery image is sized against the full screen width and half the screen
                    // height minus 100. A 720x1280 screen gives 720 by 540.
                    int dh = currentDisplay.getHeight() / 2;

                    try {
                        dh = dh - 100;
                        // Load up the image's dimensions not the image itself
                        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                        bmpFactoryOptions.inJustDecodeBounds = true;
                        Bitmap bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageFileUri), null, bmpFactoryOptions);


                        // A 3000-wide, 4000-high image gives heightRatio ceil(4000/540) = 8 and
                        // widthRatio ceil(3000/720) = 5, so it is decoded with inSampleSize 8. If
                        // either ratio is 1 or less, it is decoded at full size.
                        int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight / (float) dh);
                        int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float) dw);


                        // If both of the ratios are greater than 1,
                        // one of the sides of the image is greater than the screen
                        if (heightRatio > 1 && widthRatio > 1) {
                            if (heightRatio > widthRatio) {
                                // Height ratio is larger, scale according to it
                                bmpFactoryOptions.inSampleSize = heightRatio;
                            } else {
                                // Width ratio is larger, scale according to it
                                bmpFactoryOptions.inSampleSize = widthRatio;
                            }
                        }
                        // Decode it for real
                        bmpFactoryOptions.inJustDecodeBounds = false;
                        bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageFileUri), null, bmpFactoryOptions);
                        // The decoded picture is saved as JPEG quality 70 under a timestamped name
                        // in the app photo folder, so later steps always work on a local file.
                        strImgPath = FileUtils.APP_ROOT + "/photo";
                        File dirFile = new File(strImgPath);
                        if (!dirFile.exists()) {
                            dirFile.mkdir();
                        }
                        String fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg";
                        strImgPath += File.separator + fileName;
                        File out = new File(strImgPath);
                        try {
                            BufferedOutputStream bos = new BufferedOutputStream(
                                    new FileOutputStream(out));
                            bmp.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                            bos.flush();
                            bos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (FileNotFoundException e) {
                        Log.v("ERROR", e.toString());
                    }

                    // The copy is then treated like a camera photo: added to picList, passed to
                    // photoHandler and shown as a thumbnail.
                    picList.add(strImgPath);
                    FileUtils.photoHandler(strImgPath, 512);

                    ImageView img = WidgetUtils.addImg(ProblemSend.this, strImgPath, this, this);
                    img.setTag(strImgPath);
                    llMediaListLayout.addView(img);
                    txtTipImg.setVisibility(View.VISIBLE);
                }

            } else if (requestCode == 5) {// 这是登录
                // Login result: the screen closes when no extras come back or when isSuccess is
                // false.
                if (data.getExtras() == null) {
                    ProblemSend.this.finish();
                } else {
                    if (!data.getExtras().getBoolean("isSuccess")) {
                        ProblemSend.this.finish();
                    }
                }

            } else if (requestCode == 6) {
                // Shows the "categoryDialog" extra of a request-6 result, or a notice that no
                // category was chosen.
                if (data.getExtras() == null) {
                    Toast.makeText(ProblemSend.this, "你没有选择分类！",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(
                            ProblemSend.this,
                            data.getExtras().getString(
                                    "categoryDialog"), Toast.LENGTH_LONG)
                            .show();
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        // Releases the recorder and player each time the screen leaves the foreground.
        if (m_speakControl != null) {
            m_speakControl.release();
        }

        super.onPause();
    }

    /**
     * popupWindow
     */

    private void showWindow(View parent) {

        if (popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = layoutInflater.inflate(R.drawable.dialog_listview, null);

            lv_group = (ListView) view.findViewById(R.id.lvGroup);
            // 加载数据
            List<Option> options = new ArrayList<Option>();
            options.add(new Option("市容环境", "01"));
            options.add(new Option("宣传广告", "02"));
            options.add(new Option("施工管理", "03"));
            options.add(new Option("突发事件", "04"));
            options.add(new Option("街面秩序", "05"));
            options.add(new Option("扩展事件", "21"));
            options.add(new Option("发布路况", "22"));
            options.add(new Option("问题反馈", "23"));
            groups = new ArrayList<String>();
            groupsVal = new ArrayList<String>();
            for (Option option : options) {
                groups.add(option.getName());
                groupsVal.add(option.getVal());
            }
            GroupAdapter groupAdapter = new GroupAdapter(this, groups, groupsVal);
            lv_group.setAdapter(groupAdapter);

            popupWindow = new PopupWindow(view, (int) (m_width / 1.3),
                    (int) (m_height / 2.5));
        }

        popupWindow.setFocusable(true);// 加上后就ok了
        popupWindow.setOutsideTouchable(true); // 设置点击屏幕其它地方弹出框消失

        popupWindow.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句

        WindowManager windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        int xPos = windowManager.getDefaultDisplay().getWidth() / 5
                - popupWindow.getWidth() / 5;
        Log.i("coder", "windowManager.getDefaultDisplay().getWidth()/2:"
                + windowManager.getDefaultDisplay().getWidth() / 2);
        Log.i("coder", "popupWindow.getWidth()/2:" + popupWindow.getWidth() / 2);
        Log.i("coder", "xPos:" + xPos);

        // The popup is shown centred over the parent view; the item listener is set again on every
        // show.
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // topicId takes this list's code, which for the same name can differ from the one
                // categoryDialog uses.
                topicId = Integer.parseInt(groupsVal.get(position));
                String text = txtTag.getText().toString();
                // 判断exitValue中是否含有话题，如果含有，删除
                if (text.startsWith("#")) {
                    int offset = text.substring(
                            text.indexOf("#") + 1).indexOf("#") + 2;
                    text = text.substring(offset);
                }

                text = "#" + groups.get(position) + "#" + text;
                    String[] result = text.split(",");
                    // The field is cleared first, so the rebuilt tokens replace the old text.
                    txtTag.setText("");
                    for (int i = 0; i < result.length; i++) {
                        if (result[i].contains("cgtp_face")) {
                            int length = result[i].length();
                            String name = result[i].substring(length - 11, length);
                            try {
                                field = R.drawable.class.getDeclaredField(name);
                                int resourceId;

                                resourceId = Integer.parseInt(field.get(null).toString());
                                Drawable d = getResources().getDrawable(resourceId);// 获取这个表情的图片
                                d.setBounds(0, 0, 50, 50);
                                SpannableString spannableString = new SpannableString(result[i] + ",");
                                spannableString.setSpan(new ImageSpan(d),
                                        result[i].length() - name.length(),
                                        result[i].length() + 1,
                                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                                txtTag.append(spannableString);
                            } catch (SecurityException e1) {
                                e1.printStackTrace();
                            } catch (NoSuchFieldException e1) {
                                e1.printStackTrace();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (i == result.length - 1) {
                                txtTag.append(result[i]);
                            } else {
                                txtTag.append(result[i] + ",");
                            }
                        }
                    }
                    txtTag.setSelection(txtTag.length());

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case WidgetUtils.IMG_ID:
                new AlertDialog.Builder(ProblemSend.this)
                        .setTitle("提示")
                        .setMessage("删除这张图片？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        llMediaListLayout.removeView(v);

                                        String strImg = v.getTag().toString();
                                        for (int i = 0; i < picList.size(); i++) {
                                            if (strImg.equals(picList.get(i))) {
                                                picList.remove(i);
                                            }
                                        }

                                        if (picList.size() == 0) {
                                            txtTipImg.setVisibility(View.GONE);
                                        }

                                    }


                                }).setNegativeButton("取消", null).show();
                break;
            default:
                break;
        }
        // Returns false, leaving the long click unconsumed.
        return false;
    }

    /**
     * Raw "currentProblem" extra, parsed in init.
     */
    private String currentProblemJson;

    private GridView gridview;
    private View view;

    /**
     * Reflection handle reused by every emoticon lookup on R.drawable.
     */
    Field field;

    /**
     * Display size read in init, used only to size the popups.
     */
    int m_width;
    int m_height;
    private RadioButton rdoLocal;
    private RadioButton rdoCategory;
    private RadioButton rdoAudio;
    private RadioButton rdoPicture;

    private TextView txtTipImg;
    private View top_title;
    private TextView tvtitle;
    /**
     * Category popup, created on first use and reused.
     */
    private PopupWindow popupWindow;
    private Button btnDisplay;
    /**
     * Display names and codes at matching indexes, so a row position reads both.
     */
    private List<String> groups;
    private List<String> groupsVal;
    private ListView lv_group;

    /**
     * Static, so every instance shares one token; read in init and used by the worker thread.
     */
    public static Oauth2AccessToken accessToken; // 创建用于存取Token的值

    /** 添加照片所必须的动作 */
    private AlertDialog.Builder dlAddPhoto;

    View dialogView;
    LayoutInflater inFlater;
    ListView dialogLV;
    /**
     * Photo-source popup, created on the first photo tap.
     */
    PopupWindow alert;

    Display display;
    Point point;

    /**
     * 微博同步结果的消息标识
     */
    private final int SEND_TO_SINA_WEIBO = 1225;
    private final int SEND_TO_TENCENT_WEIBO = 1226;

    /**
     * Ids returned by the latest thumbnail and full-size uploads, overwritten for each photo on
     * the worker thread.
     */
    private String thumbMediaId = "";
    private String fullMediaId = "";
    /**
     * Text and picture path for the weibo post, built on the worker thread.
     */
    private String weiboContent;
    private String picWeibo = "";

    int dw;
    int dh;

    Bitmap bitmap = null;
    ImageSpan imageSpan;

    /**
     * Returns false, so touches pass through to the view's normal handling.
     */
    View.OnTouchListener audioTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

}
