package unnamed;

import com.sd.quantum.email.table.LocalRichImg;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载邮件正文中的网络图片
 */
public class LinkImageHelper {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Downloads an image of the mail body into dir, in the background, stores it as a LocalRichImg of the account's
     * folder whose cid is the url, and hands it to the callback on the download thread. A failed download is
     * dropped.
     */
    public static void downloadImage(String url, String dir, String user, String account, String folderName,
                                     Consumer<LocalRichImg> callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (!r.isSuccessful() || r.body() == null) {
                        return;
                    }
                    File file = new File(dir, Integer.toHexString(url.hashCode()));
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), r.body().bytes());
                    LocalRichImg img = new LocalRichImg().setAccount(account).setFolderName(folderName).setCid(url).setPath(file.getPath());
                    img.save();
                    callback.accept(img);
                }
            }
        });
    }
}
