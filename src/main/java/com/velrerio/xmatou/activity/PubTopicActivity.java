/*
 * Lets a user compose a post of text plus up to three images and publish it. Images are added
 * through a dialog that starts either the camera or the gallery, and each returned file path is
 * appended to the adapter, whose last item is the add entry. Publishing with no images posts the
 * text at once. Otherwise each image path is uploaded with OkHttp in its own AsyncTask, and the
 * returned URLs collect in imageUrls. The post is sent through the Volley queue once the number of
 * URLs equals the number of images.
 */
package com.velrerio.xmatou.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseActivity;
import com.velrerio.utils.FileUtils;
import com.velrerio.utils.GetPhotoFromPhotoAlbum;
import com.velrerio.view.EditTextWithDelete;
import com.velrerio.volley.GsonRequest;
import com.velrerio.xmatou.R;
import com.velrerio.xmatou.adapter.TopicPubAdapter;
import com.velrerio.xmatou.bean.BaseBean;
import com.velrerio.xmatou.utils.Interfaces;
import com.velrerio.xmatou.utils.UserUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class PubTopicActivity extends BaseActivity implements TopicPubAdapter.OnItemClickListener {

    private EditTextWithDelete et_des;

    private Button bt_pub;

    private RecyclerView rc_list;

    private TopicPubAdapter topicPubAdapter;

    /**
     * Target file for a camera capture. goCamera sets it and onActivityResult reads it back, so it
     * must keep its value between the two calls.
     */
    private File cameraSavePath;

    /**
     * Uri handed to the camera app. On older platforms onActivityResult takes the file path from
     * it.
     */
    private Uri uri;

    /**
     * Server URLs of uploaded images, in the order the uploads finished. It is cleared before each
     * upload round, and pubTopic reads it to fill the three image slots.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_topic);
        initUI();
    }

    @Override
    protected void initUI() {
        bt_pub = (Button) findViewById(R.id.bt_pub);
        et_des = (EditTextWithDelete) findViewById(R.id.et_des);
        rc_list = (RecyclerView) findViewById(R.id.rc_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rc_list.setLayoutManager(linearLayoutManager);
        topicPubAdapter = new TopicPubAdapter(context, this);
        rc_list.setAdapter(topicPubAdapter);

        bt_pub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pub();
            }
        });
    }

    private void pub() {
        // An item count of 1 means only the add entry is present, so there are no images. Empty
        // text is then refused, and non-empty text is posted without uploading anything. When
        // images exist, the text may be empty.
        if (TextUtils.isEmpty(et_des.getText().toString()) && topicPubAdapter.getItemCount() == 1) {
            showToast("请填写内容！");
            return;
        } else if (!TextUtils.isEmpty(et_des.getText().toString()) && topicPubAdapter.getItemCount() == 1) {
            showLoading(true);
            pubTopic();
            return;
        }
        // Cleared so that URLs from an earlier, partly failed attempt do not count toward the
        // completion check in GetImageUrl.
        imageUrls.clear();
        // The last adapter item is the "add image" entry, so only the ones before it are uploaded
        for (int i = 0; i < topicPubAdapter.getItemCount() - 1; i++) {
            // Each path gets its own task. Results are handled in onPostExecute on the main
            // thread, so imageUrls is only changed there.
            new GetImageUrl().execute(topicPubAdapter.getData(i));

        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Uploads one local image path off the main thread and triggers the post when the last
     * expected URL arrives.
     */
    private class GetImageUrl extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(true);
        }

        @Override
        protected String doInBackground(String... args) {
            return upImg(args[0]);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            if (!TextUtils.isEmpty(data)) {
                Log.e("data", data);
                imageUrls.add(data);
                // Example: two images give an item count of 3, so the post is sent when the second
                // URL arrives. A failed upload adds nothing, so the count is not reached and no
                // post is sent for that round.
                if (imageUrls.size() == topicPubAdapter.getItemCount() - 1) {
                    pubTopic();
                }
            } else {
                showLoading(false);
                showToast("服务器异常，稍后再试！");
            }
        }
    }

    /**
     * Fills the three image slots according to the size of imageUrls, and sends any slot without
     * an image as an empty string. With one URL, only moments_img_1 is set.
     */
    private void pubTopic() {
        String data1 = "";
        String data2 = "";
        String data3 = "";
        if (imageUrls.size() == 1) {
            data1 = imageUrls.get(0);
        }
        if (imageUrls.size() == 2) {
            data1 = imageUrls.get(0);
            data2 = imageUrls.get(1);
        }
        if (imageUrls.size() == 3) {
            data1 = imageUrls.get(0);
            data2 = imageUrls.get(1);
            data3 = imageUrls.get(2);
        }

        Map<String, String> map = new HashMap<>();
        map.put("user_id", UserUtils.getUserId());
        map.put("moments_content", et_des.getText().toString());
        map.put("moments_img_1", data1);
        map.put("moments_img_2", data2);
        map.put("moments_img_3", data3);
        map.put("source", "1");

        // On code 0 the adapter and text field are cleared and the screen closes. Another code
        // shows the server's message. A null response only hides the loading state.
        GsonRequest<BaseBean> gsonRequest = new GsonRequest<BaseBean>(
                com.android.volley.Request.Method.POST, Interfaces.PUBTOPIC, BaseBean.class, map,
                new Response.Listener<BaseBean>() {
                    @Override
                    public void onResponse(BaseBean response) {
                        showLoading(false);
                        if (response != null && response.getCode() == 0) {
                            showToast("发布成功!");
                            topicPubAdapter.cleanAllData();
                            et_des.setText("");
                            finish();
                        } else if (response != null) {
                            showToast(response.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showLoading(false);
                showToast("服务器异常，稍后再试！");
            }
        }, context, false);

        queue.add(gsonRequest);
    }

    /**
     * Runs synchronously on the calling thread, which is why it is called from doInBackground. It
     * sends the file and the user id as a multipart form and reads data.img_url from the JSON
     * reply.
     */
    private String upImg(String path) {
        try {
            OkHttpClient client = new OkHttpClient();
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", UserUtils.getUserId())
                    .addFormDataPart("file", FileUtils.getFileName(path),
                            RequestBody.create(MediaType.parse("multipart/form-data"), new File(path)))
                    .build();
            // The Authorization header carries a newly generated random UUID on each call.
            Request request = new Request.Builder()
                    .header("Authorization", "Client-ID " + UUID.randomUUID())
                    .url(Interfaces.UPIMG)
                    .post(requestBody)
                    .build();
            okhttp3.Response response = client.newCall(request).execute();
            // A non-success status is turned into an exception so it falls into the catch below
            // and yields an empty string.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected code " + response);
            }
            if (response.body() != null) {
                String json = response.body().string();
                // A reply without a data object makes optJSONObject return null, and the resulting
                // exception is caught. Any malformed reply therefore also gives an empty string,
                // which onPostExecute treats as a failed upload.
                return new JSONObject(json).optJSONObject("data").optString("img_url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void choseImgae() {
        // The item count minus the add entry is the number of images already chosen, and three is
        // the limit.
        if (topicPubAdapter.getItemCount() - 1 == 3) {
            showToast("最多只能添加三张图片！");
            return;
        }
        showAddPhoto();
    }

    @Override
    public void deleteItem(int position){
        topicPubAdapter.cleanData(position);
    }

    private void showAddPhoto() {
        View view = View.inflate(context, R.layout.dialog_chosephoto, null);
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        dialog.show();

        TextView carmerView = (TextView) view.findViewById(R.id.chosephoto_carmer);
        TextView albumView = (TextView) view.findViewById(R.id.chosephoto_album);
        TextView cancleView = (TextView) view.findViewById(R.id.chosephoto_cancle);

        carmerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                goCamera();
            }
        });

        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                goPhotoAlbum();
            }
        });

        cancleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


    /**
     * Creates a file in external storage named after the current time in milliseconds and asks the
     * camera app to write the photo into it.
     */
    private void goCamera() {
        cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" +
                System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From Android N a file URI cannot be passed to another app, so a FileProvider content URI
        // with a read grant is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.velrerio.xmatou.fileprovider", cameraSavePath);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(cameraSavePath);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        // Request code 1 marks a camera result and 2 marks an album pick in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * 去相册
     */
    private void goPhotoAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String path;
            // On N and later the Uri is a content URI without a usable file path, so the saved
            // File is used. On earlier versions, the path of the file URI is the file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                path = String.valueOf(cameraSavePath);
            } else {
                path = uri.getEncodedPath();
            }
            setImage(path);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The gallery returns a content URI, which is resolved to a file path because upImg
            // builds a File from it.
            String path = GetPhotoFromPhotoAlbum.getRealPathFromUri(this, data.getData());
            setImage(path);
        }
    }

    private void setImage(String path) {
        topicPubAdapter.addData(path);
    }


}
