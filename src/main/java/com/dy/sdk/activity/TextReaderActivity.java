/*
 * Shows a text file page by page. onCreate takes the File from the intent and does the first read.
 * Each later read starts when the scroll view reaches its bottom. initData reads about 10 KB on a
 * pool thread, and the handler, on the main thread, either replaces or appends the TextView text.
 * currentBytes is shared by both threads and holds the file offset where the next read starts.
 * isLoading keeps load-more reads from overlapping.
 */
package com.dy.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.sdk.R;
import com.dy.sdk.utils.StatusBarTool;
import com.dy.sdk.utils.ThreadPoolUtils;
import com.dy.sdk.view.BottomScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextReaderActivity extends CollectActionActivity {
    private static final Logger LOGGER = LoggerFactory.getLogger(TextReaderActivity.class);
    protected static final int MSG_LOAD_FAIL = 0;
    protected static final int MSG_LOAD_SUCCESS = 1;
    protected static final int MSG_LOAD_MORE = 2;
    private File file;//数据源文件
    /**
     * Reading stops only once the page goes past this size, so with full 1024-byte reads a page
     * ends after 11 chunks: 10 chunks make 10240, which is not greater, and the 11th makes 11264.
     */
    private static final int PAGE_TOTAL_BYTE = 10 * 1024;

    /**
     * The file travels as a Serializable extra under "file", which onCreate reads back with the
     * same key.
     */
    public static void start(Context context, File file){
        Intent intent = new Intent(context, TextReaderActivity.class);
        intent.putExtra("file", file);
        context.startActivity(intent);
    }

    /**
     * Only load-more calls set this; it is cleared by a failed read or a successful load-more
     * message.
     */
    protected boolean isLoading = false;//是否正在加载更多
    protected View title;
    protected View loading;
    protected View back;
    protected BottomScrollView content;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_FAIL://读取失败
                    isLoading = false;
                    loading.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "读取失败！", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_LOAD_SUCCESS://读取成功（第一次读取）
                    loading.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    // The first page replaces the text; later pages are appended in the next case.
                    detail.setText((String)msg.obj);
                    LOGGER.debug("读取成功！，当前读取总字节："+currentBytes);
                    break;
                case MSG_LOAD_MORE://读取更多成功（再次读取）
                    // Clearing the flag lets a later bottom scroll start the next read.
                    isLoading = false;
                    detail.append((String)msg.obj);
                    LOGGER.debug("加载更多成功，当前读取总字节："+currentBytes);
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        file = (File)getIntent().getSerializableExtra("file");
        // A missing extra or a deleted file closes the screen, and the return keeps the layout
        // from being set up for it.
        if(file == null || !file.exists()){
            finish();
            return;
        }
        setContentView(R.layout.activity_text_reader);
        title = findViewById(R.id.rela_top_not);
        StatusBarTool.setTitleColor(title, this);
        loading = findViewById(R.id.loading);
        content = findViewById(R.id.content);
        back = findViewById(R.id.img_back);
        detail = findViewById(R.id.text);
        titleTxt = findViewById(R.id.tv_title);
        titleTxt.setText(file.getName());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextReaderActivity.this.finish();
            }
        });

        // Every bottom scroll asks for more, and initData drops the request while a previous
        // load-more is still running.
        content.setOnScrollToBottomListener(new BottomScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener() {
                initData(true);
            }
        });
        initData(false);
    }

    private TextView titleTxt;
    private TextView detail;

    /**
     * Written by the worker thread. After the incomplete-tail trim it equals the offset of the
     * first byte not yet shown.
     */
    private int currentBytes;//当前已经读取的总字节数

    /**
     * 读取数据
     * @param isMore 是否加载更多（是：加载更多，否：第一次加载）
     */
    public void initData(boolean isMore){
        // Only load-more goes through the busy check; the first load always runs.
        if(isMore){
            if(isLoading)return;
            isLoading = true;
        }
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    RandomAccessFile accessFile = new RandomAccessFile(file, "r");
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int len;
                    byte[] buffer = new byte[1024];
                    int pageLength = 0;//此次读取的总字节
                    if(isMore){//加载更多时移动指针
                        // The first load reads from offset 0 without seeking, which matches
                        // currentBytes starting at 0.
                        accessFile.seek(currentBytes);
                    }
                    while ((len = accessFile.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                        currentBytes += len;
                        pageLength += len;
                        if(pageLength > PAGE_TOTAL_BYTE){//当要读的字节超过指定字节，则停止读取
                            break;
                        }
                    }
                    // A character cut at the page end is left for the next page.
                    int cut = incompleteTail(bos.toByteArray());
                    // Backing the offset up by the cut bytes makes the next seek read the split
                    // character again, whole.
                    currentBytes -= cut;
                    // The trailing partial bytes are left out of decoding so they don't turn into
                    // replacement characters.
                    String str = new String(bos.toByteArray(), 0, bos.size() - cut, "utf-8");
                    accessFile.close();
                    if(isMore){
                        msg.what = MSG_LOAD_MORE;
                    }else {
                        msg.what = MSG_LOAD_SUCCESS;
                    }
                    msg.obj = str;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, such as opening or reading the file, ends up as a failure
                    // message instead of text.
                    msg.what = MSG_LOAD_FAIL;
                    LOGGER.debug("Don't found file");
                }
                // The message goes back through the handler so the view updates run on the main
                // thread.
                handler.sendMessage(msg);
            }
        });

    }

    /**
     * The number of bytes at the end of data that start a UTF-8 character without ending it.
     */
    private static int incompleteTail(byte[] data) {
        // Walks back past up to three continuation bytes (10xxxxxx) to find the lead byte, and
        // returns how many bytes of that character are present when it needs more. Example: a tail
        // of E4 B8 has B8 as a continuation, then E4 as a lead needing 3 bytes; 3 > 2, so it
        // returns 2. A tail of E4 B8 AD returns 0, as does an empty array or an ASCII last byte.
        for (int i = 1; i <= 3 && i <= data.length; i++) {
            int b = data[data.length - i] & 0xFF;
            if ((b & 0xC0) != 0x80) {
                // The leading bits give the character length: 11110xxx means 4 bytes, 1110xxxx 3,
                // 110xxxxx 2, and anything else 1.
                int length = b >= 0xF0 ? 4 : b >= 0xE0 ? 3 : b >= 0xC0 ? 2 : 1;
                return length > i ? i : 0;
            }
        }
        return 0;
    }
}
