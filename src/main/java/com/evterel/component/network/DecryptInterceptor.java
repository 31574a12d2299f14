/*
 * Rewrites each response body as JSON text: bodies shaped like a JSON object pass through, and
 * others are decrypted through EncApi and FormatUtils.
 */
package com.evterel.component.network;

import com.evterel.component.utils.EncApi;
import com.evterel.component.utils.FormatUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DecryptInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // string() reads and consumes the body, so a new body has to be built below.
        String decode = response.body().string();

        // 非 JSON 格式的响应体视为密文,解密后再返回
        if (decode.startsWith("{") && decode.endsWith("}")) {
        } else {
            try {
                // If decryption throws, the raw text is kept.
                decode = FormatUtils.decode(EncApi.getInstance().dec(decode));
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }

        return response.newBuilder().body(
                ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), decode)).build();
    }
}
