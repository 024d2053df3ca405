package com.hikvision.petrel.common.dispatch;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * http请求接口
 */
public interface ApiService {

    /**
     * 发送请求
     * @param relativeUrl 相对路径
     * @param json 请求参数
     * @return Call<ResponseBody>
     */
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @POST
    Call<ResponseBody> postJson(@Url String relativeUrl, @Body RequestBody json);

}
