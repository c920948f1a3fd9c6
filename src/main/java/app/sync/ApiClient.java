package app.sync;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls the lyrics API with OkHttp off the main thread and hands the answer, its body already
 * read into memory, to the callback on the main thread. The system property lyrics.api, when
 * set, takes the place of the API's address at the start of each URL.
 */
public class ApiClient {

    public interface ApiCallback {
        void onFailure(IOException e);

        void onResponse(Response response) throws IOException;
    }

    private static final String API = "https://lyrics-api.example/";
    private static final OkHttpClient client = new OkHttpClient();

    private final ApiCallback callback;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public ApiClient(ApiCallback callback) {
        this.callback = callback;
    }

    /** method 0 is GET; any other sends body as a POST. */
    public void request(String url, RequestBody body, int method) {
        String api = System.getProperty("lyrics.api");
        if (api != null && url.startsWith(API)) {
            url = api + url.substring(API.length());
        }
        Request request = new Request.Builder().url(url).method(method == 0 ? "GET" : "POST", body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainThread.post(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response answer = response) {
                    Response read = answer.newBuilder().body(answer.peekBody(Long.MAX_VALUE)).build();
                    mainThread.post(() -> {
                        try {
                            callback.onResponse(read);
                        } catch (IOException e) {
                            callback.onFailure(e);
                        }
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }
}
