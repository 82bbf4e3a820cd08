/*
 * Sends one form-encoded POST over plain http. It returns the response entity for status 200 and
 * null for any other status. Connection and encoding errors propagate as exceptions. Each call
 * builds its own client with a single-connection manager.
 */
package com.example.cchv1.utils;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

//以表单方式POST到http://host/path，getParams作为查询参数
public class MyHttpClient {
	public static HttpEntity post(String host, String path, List<NameValuePair> getParams,
			List<NameValuePair> postData) throws Exception {
		URIBuilder uri = new URIBuilder().setScheme("http").setHost(host).setPath("/" + path);
		uri.addParameters(getParams);
		HttpPost request = new HttpPost(uri.build());
		// The body is always UTF-8 form encoding of postData. An empty list sends an empty body.
		request.setEntity(new UrlEncodedFormEntity(postData, "UTF-8"));
		//只注册http：系统自带的旧版org.apache.http.conn.ssl与httpclient的SSL工厂不兼容
		BasicHttpClientConnectionManager manager = new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		//系统属性中的代理设置同样生效
		HttpResponse response = HttpClientBuilder.create().useSystemProperties().setConnectionManager(manager).build().execute(request);
		if (response.getStatusLine().getStatusCode() == 200) {
			// The entity is returned unread. Callers read it, for example with
			// EntityUtils.toString.
			return response.getEntity();
		}
		return null;
	}
}
