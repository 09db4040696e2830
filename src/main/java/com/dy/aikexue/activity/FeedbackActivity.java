/*
 * A feedback screen that collects a message, phone, QQ and WeChat contacts and up to six photos,
 * then sends them to the server. Photos live in imageItemlist, which backs the grid adapter and
 * ends with the shared defaultImageMap tile until it is full. onActivityResult inserts each new
 * photo before that tile, and tapping the tile opens the photo dialog. Releasing the confirm
 * button checks that the message is not empty; doPostFeedback then starts a worker thread that
 * uploads each photo, waits on a latch until every upload has answered, collects the returned
 * addresses in imagesPaths and posts one JSON suggestion.
 */
package com.dy.aikexue.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.beans.FeedBackBean;
import com.dy.aikexue.beans.FileBean;
import com.dy.aikexue.beans.UserData;
import com.dy.aikexue.dialog.SelectPhotoDialog;
import com.dy.aikexue.dialog.SimpleDialog;
import com.dy.aikexue.view.StrokeTextView;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {
    private EditText content;
    private Button yes;
    private RelativeLayout back;
    private EditText phoneNum;
    private EditText qq;
    private EditText weiChat;
    /**
     * Grid rows, each a map with one "image" key; photos come first and the defaultImageMap tile,
     * while present, is last. Built in initGridView.
     */
    private ArrayList<Map<String,Bitmap>> imageItemlist=null;
    private ArrayList<ByteArrayInputStream> imageStream=new ArrayList<ByteArrayInputStream>();
    private GridView gridView;
    /**
     * Holds this instance so anonymous listeners and callbacks can pass the activity as a context.
     */
    private FeedbackActivity activity;
    /**
     * The feedback text, stored by judgeContext and read again from the field just before posting.
     */
    private String context="";
    /**
     * Addresses returned for uploaded photos; reset at the start of every send and grown by one
     * for each upload whose reply has code 0.
     */
    private String[] imagesPaths={};
    private static final String defaultFileURL="http://files.example/usr/api/uload";
    private static final String defaultPrefixURL="http://api.example/pub/api/addSuggestion";
    private SimpleAdapter adapter;
    /**
     * The "add picture" tile. Code finds it by reference (==), not by content, so this one map
     * instance must be the one kept in the list.
     */
    private Map<String,Bitmap> defaultImageMap;
    private static final int CAMERA_REQUEST_CODE=0;
    /**
     * Request code whose result is read from the temporary camera file rather than from the
     * returned intent.
     */
    private static final int TAKE_PHOTO_REQUEST_ONE=1;
    /**
     * Request code whose result carries the picked image's Uri in the returned intent.
     */
    private static final int TAKE_PHOTO_REQUEST_TWO=2;
    private static final int TAKE_PHOTO_REQUEST_THREE=3;
    /**
     * Grid capacity counting the tile: five photos plus the tile, or six photos once the tile has
     * been replaced.
     */
    private static final int MAX_IMAGE_NUM=6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            // On KitKat and newer the status bar is made translucent so the layout can draw
            // beneath it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        activity=this;
        setContentView(R.layout.activity_feedback);
        // initView looks up gridView, which initGridView then uses, so this order must hold.
        initView();
        initGridView();

    }

    /**
     * 初始化视图
     */
    private void initView(){
        //初始化显示色块字体
        StrokeTextView title=(StrokeTextView)this.findViewById(R.id.fb_title);
        // Stroke colour for the title text, with a stroke width of 4.
        title.setStrokeColorAndWith(Color.parseColor("#247561"),4);


        TextView phone=(TextView)this.findViewById(R.id.fb_phone_text);
        BaseApp.setFont(phone);

        TextView qqLabel=(TextView)this.findViewById(R.id.fb_qq_text);
        BaseApp.setFont(qqLabel);

        TextView weixin=(TextView)this.findViewById(R.id.fb_weixin_text);
        BaseApp.setFont(weixin);


        //初始化EditText
        content=(EditText)this.findViewById(R.id.fb_content);
        // Lets a long message be scrolled inside the field.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        BaseApp.setFont(content);

        phoneNum=(EditText)this.findViewById(R.id.fb_phoneNum);
        BaseApp.setFont(phoneNum);

        qq=(EditText)this.findViewById(R.id.fb_qq);
        BaseApp.setFont(qq);

        weiChat=(EditText)this.findViewById(R.id.fb_weiChat);
        BaseApp.setFont(weiChat);

        //返回键
        back=(RelativeLayout) this.findViewById(R.id.fb_touch_back);

        //完成键
        yes=(Button)this.findViewById(R.id.fb_yes);

        gridView=(GridView)this.findViewById(R.id.fb_gridView);


        // A touch listener rather than a click listener so the button image can switch on press
        // and on release.
        yes.setOnTouchListener(new View.OnTouchListener() {
            //触摸切换图片
            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    //按钮按下
                    case MotionEvent.ACTION_DOWN:
                        yes.setBackgroundResource(R.drawable.confirm_btn_down_3x);
                        break;
                    //按钮松开
                    case MotionEvent.ACTION_UP:
                        yes.setBackgroundResource(R.drawable.confirm_btn_3x);
                        // Sending starts on release only when judgeContext finds text; otherwise
                        // its dialog explains why.
                        if(judgeContext()){
                            doPostFeedback();
                        }

                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



    }

    //初始化grid
    private void initGridView(){
        imageItemlist=new ArrayList<>(MAX_IMAGE_NUM);
        defaultImageMap=new HashMap<String, Bitmap>();

        // The tile uses the same "image" key as photos so one adapter mapping shows both.
        defaultImageMap.put("image",BitmapFactory.decodeResource(getResources(),R.drawable.pic_btn_3x));
        imageItemlist.add(defaultImageMap);
        // Binds the "image" value of each row to the fb_itemImage view in each cell.
        adapter=new SimpleAdapter(this,imageItemlist,R.layout.feedback_image_items,new String[]{"image"},new int[]{R.id.fb_itemImage});
        // SimpleAdapter by itself only fills an ImageView from a resource id or a string, so
        // Bitmaps are set here; returning false for other data leaves the default binding.
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if(view instanceof ImageView && data instanceof Bitmap){
                    ImageView i=(ImageView)view;
                    i.setImageBitmap((Bitmap)data);
                    return true;
                }
                return false;
            }
        });
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The "add picture" tile asks for a photo from the camera or the gallery.
                if (imageItemlist.get(position) == defaultImageMap) {
                    new SelectPhotoDialog(activity, activity, SelectPhotoDialog.DIALOG_TYPE_FEEDBACK).show();
                }
            }
        });
    }

    private boolean judgeContext(){
        boolean notEmpty=true;
        context=content.getText().toString();

        // Only an exact empty string is refused; a message made only of spaces passes.
        if(context.equals("")){
            SimpleDialog dialog=new SimpleDialog(FeedbackActivity.this,"反馈信息不可为空");
            dialog.show();
            notEmpty=false;
        }
        return  notEmpty;
    }

    public void doPostFeedback(){
        // Every send uploads the photos again, so their addresses start afresh.
        imagesPaths = new String[]{};
        // The whole send runs on a new thread so the latch wait below does not block the screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The count is the number of photos: the list size, less one while the last grid
                // entry is the "add picture" tile. For example, 3 photos plus the tile gives 4
                // entries and a count of 3. With no photos the count is 0 and the wait below
                // returns at once.
                final int photos = imageItemlist.get(imageItemlist.size()-1) == defaultImageMap ? imageItemlist.size()-1 : imageItemlist.size();
                // One count per photo; each upload callback, success or error, counts down once so
                // the await can return.
                final CountDownLatch downLatch=new CountDownLatch(photos);
                // Token of the stored user; an empty token skips all network work and shows the
                // toast below.
                final String token=new UserData(activity).getToken();
                if(!token.isEmpty()){
                    // Walks every photo, so the tile is never uploaded. At MAX_IMAGE_NUM the last
                    // entry is a photo (see onActivityResult), and it is uploaded too.
                    for(int i=0;i<photos;i++){
                        // k is the one-based photo number used in the failure toast, e.g. index 2
                        // gives k = 3.
                        final int k=i+1;
                        // Uploads the photo's Bitmap as form field "file" to the "uload" meta-data
                        // address, passing the token and pub=1 in the query.
                        H.doPost(BaseApp.getMetaData("uload") + "?token=" + token + "&pub=1", "file", imageItemlist.get(i).get("image"),
                                300,300,30,new HCallback.HCacheCallback() {
                                    @Override
                                    public void onError(CBase c, String data, Throwable hex) throws Exception {
                                        System.out.println("err:" + data);
                                        // Counted down before the dialog is built, so the wait
                                        // does not depend on the dialog showing.
                                        downLatch.countDown();
                                            SimpleDialog dialog=new SimpleDialog(FeedbackActivity.this,"图片反馈失败，请检查网络设置");
                                            dialog.show();

                                    }

                                    @Override
                                    public void onSuccess(CBase c, HResp res, String data) throws Exception {
                                        System.out.println("data:" + data);
                                        // A null or empty reply adds no address but still counts
                                        // down below.
                                        if (data != null && !data.equals("")) {
                                            FileBean fileBean = parsingFileJson(data);
                                            switch (fileBean.code) {
                                              case 0:
                                                  // Grows the array by one and stores the address at
                                                  // the end, so addresses follow the order replies
                                                  // arrive in, which need not be grid order.
                                                  imagesPaths = Arrays.copyOf(imagesPaths, imagesPaths.length + 1);
                                                  imagesPaths[imagesPaths.length - 1] = fileBean.data;
                                                  break;
                                              case 301:
                                                  // Code 301 hands over to BaseApp.showLogOff; the
                                                  // photo gets no address.
                                                  BaseApp.showLogOff(FeedbackActivity.this);
                                                  break;
                                              default:
                                                  // Any other code names the failed photo by its
                                                  // number k and adds no address.
                                                  Toast.makeText(FeedbackActivity.this,"第" + Integer.toString(k) + "张图片发送失败，请检查网络重新发送", Toast.LENGTH_SHORT).show();
                                                  break;
                                            }
                                        }
                                        downLatch.countDown();//图片上传失败，仍然count down

                                    }
                                });
                    }
                    try {

                        // Blocks only this worker thread until each upload callback has counted
                        // down; a failed upload simply leaves its address out of images.
                        downLatch.await();
                        String phoneNumText=phoneNum.getText().toString();
                        String QQText=qq.getText().toString();
                        String wxText=weiChat.getText().toString();
                        // The message is read again here, so edits made after judgeContext are the
                        // ones sent.
                        context=content.getText().toString();

                        JSONObject data=new JSONObject();
                        JSONObject contact=new JSONObject();
                        contact.put("phone",phoneNumText).put("qq",QQText).put("weixin",wxText);
                        // The body has the shape
                        // {"source":"ANDROID","contact":{"phone","qq","weixin"},"context":text,"images":[addresses]};
                        // images is an empty array when no upload gave an address.
                        data.put("source","ANDROID").put("contact",contact).put("context",context).put("images",new JSONArray(Arrays.asList(imagesPaths)));

                        // Posts the object under the argument name "data" to the "akxUrl"
                        // meta-data base address followed by /pub/api/addSuggestion.
                        H.doPostData(BaseApp.getMetaData("akxUrl") + "/pub/api/addSuggestion",
                                Args.J("data",data),new HCallback.HCacheCallback() {
                                    @Override
                                    public void onError(CBase c, String data, Throwable hex) throws Exception {
                                        System.out.println("s:" + data);
                                        SimpleDialog dialog=new SimpleDialog(FeedbackActivity.this,"意见反馈失败，请检查网络设置");
                                        dialog.show();
                                    }

                                    @Override
                                    public void onSuccess(CBase c, HResp res, String data) throws Exception {
                                        System.out.println("data:" + data);
                                        if (data != null && !data.equals("")) {
                                            FeedBackBean feedbackBean = parsingBackJson(data);
                                            String msg=null;
                                            // Code 0 closes the screen; codes 1 to 3 pick a
                                            // message for a dialog; any other code leaves msg null
                                            // and nothing is shown.
                                            switch (feedbackBean.code) {
                                                case 0:
                                                    Toast.makeText(FeedbackActivity.this, "反馈成功", Toast.LENGTH_LONG).show();
                                                    finish();
                                                    return;
                                                case 1:
                                                    msg="参数错误";
                                                    break;
                                                case 2:
                                                    msg="服务器操作失败";
                                                    break;
                                                case 3:
                                                    msg="json解析出错";
                                                    break;
                                            }

                                            if(msg!=null){
                                                SimpleDialog dialog=new SimpleDialog(FeedbackActivity.this,msg);
                                                dialog.show();
                                            }


                                        }

                                    }
                                });


                    }catch(Exception e){
                        // Interruption of the wait, JSON errors and errors from the post call end
                        // up here and are only printed; the user sees nothing.
                        e.printStackTrace();
                    }
                } else{
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FeedbackActivity.this,"userbean为空",Toast.LENGTH_LONG).show() ;
                        }
                    });
                }


            }
        }).start();


    }

    /**
     * 解析file Json
     */
    public FileBean parsingFileJson(String json){

        // A null reply is turned into an empty string before Gson parses it into a FileBean, whose
        // code and data fields the upload callback reads.
        if(json==null){
            json="";
        }
        Gson gson=new Gson();
        return gson.fromJson(json,FileBean.class);

    }

    /**
     * 解析请求后返回的json
     */
    public FeedBackBean parsingBackJson(String json){
        // Same handling as parsingFileJson, but the reply becomes a FeedBackBean whose code picks
        // the result message.
        if(json==null){
            json="";
        }
        Gson gson=new Gson();
        return gson.fromJson(json,FeedBackBean.class);

    }





    /**
     * Receives the photo chosen through SelectPhotoDialog and adds it to the grid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Uri uri=null;
        System.out.println("requestCode:"+requestCode);
        System.out.println("resultCode:"+resultCode);
        // RESULT_CANCELED means no photo was taken or picked.
        if(resultCode!=RESULT_CANCELED){
            // For a camera photo the image is read from tempImg.png in BaseApp.temPhotoDir through
            // the app's FileProvider, whose authority is the package name plus ".provider".
            if(requestCode==TAKE_PHOTO_REQUEST_ONE){
                // Without a temp directory there is no file to read, so a toast is shown and no
                // photo is added.
                if(BaseApp.temPhotoDir==null||BaseApp.temPhotoDir==""){
                    Toast.makeText(this,"内存空间不足",Toast.LENGTH_LONG).show();
                    return;
                }
                File file=new File(BaseApp.temPhotoDir+"tempImg.png");
                uri=FileProvider.getUriForFile(this,getApplicationContext().getPackageName()+".provider",file);

            }else if(requestCode==TAKE_PHOTO_REQUEST_TWO){
                // A gallery pick returns the image Uri in the intent.
                uri=data.getData();
            }
            // Any other request code leaves uri null, so nothing is added.
            if(uri!=null){

                Bitmap bitmap=null;
                try {
                    // A read failure leaves bitmap null and the grid unchanged.
                    bitmap=MediaStore.Images.Media.getBitmap(getContentResolver(),uri);

                }catch (IOException e){
                    e.printStackTrace();
                }
                if(bitmap!=null){
                    Map<String,Bitmap> imageMap=new HashMap<>();
                    imageMap.put("image",bitmap);
                    // With 5 photos plus the tile (size 6), the tile is dropped and the sixth
                    // photo takes its place, so the grid shows six photos and no tile to tap.
                    if(imageItemlist.size()==MAX_IMAGE_NUM){
                        imageItemlist.remove(imageItemlist.size()-1);
                        imageItemlist.add(imageMap);
                        imageItemlist.set(imageItemlist.size()-1,imageMap);
                    }else{
                        // Otherwise the photo is inserted before the tile: [p1, tile] becomes [p1,
                        // tile, new], then [p1, tile, tile], then [p1, new, tile].
                        imageItemlist.add(imageMap);
                        imageItemlist.set(imageItemlist.size()-1,defaultImageMap);
                        imageItemlist.set(imageItemlist.size()-2,imageMap);
                    }

                    // Redraws the grid from the changed list, since the adapter holds this same
                    // list object.
                    adapter.notifyDataSetChanged();
                    gridView.invalidate();
                    super.onActivityResult(requestCode, resultCode, data);
                }


            }
        }

    }

}
