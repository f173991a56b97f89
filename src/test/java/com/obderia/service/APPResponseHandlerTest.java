/*
 * Posts PRODUCT_CLASSIFY requests through APPRestClient from a running MainActivity and checks
 * three ways APPResponseHandler reports the bank's answer. A result becomes a
 * ProductTypeListResult, a failure state becomes onFailure with code and message, and a body that
 * is not an object becomes the parse-failure code. The last test reuses the network and proxy
 * helpers of ListenNetStateServiceTest to check the proxy of new HTTPS clients. tearDown clears
 * the proxy properties those helpers set.
 */
package com.obderia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static cn.com.symedor.service.ListenNetStateServiceTest.network;
import static cn.com.symedor.service.ListenNetStateServiceTest.proxy;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import cn.com.symedor.Host;
import com.obderia.android.activity.MainActivity;
import com.obderia.entity.ProductTypeListResult;
import com.obderia.entity.ProductTypeVo;
import com.obderia.utils.HttpTools;
import com.yitong.http.RequestParams;

@RunWith(RobolectricTestRunner.class)
public class APPResponseHandlerTest {

    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private Activity screen() {
        // The requests need a live Activity as their context, so MainActivity is started by
        // explicit component.
        return host.start(new Intent().setComponent(
                new ComponentName(host.app.getPackageName(), MainActivity.class.getName())));
    }

    @Test
    public void turnsTheBanksAnswerIntoTheEntityAndAFailureStateIntoOnFailure() {
        Activity context = screen();
        final List<Object> got = new ArrayList<>();
        // The bank knows enterprise 600 and not 999. The two requests run one after the other,
        // each waited for before the next is sent.
        for (String enterprise : new String[] { "600", "999" }) {
            RequestParams params = new RequestParams();
            params.add("equalEnterpriseId", enterprise);
            APPRestClient.post(context, ServiceCode.PRODUCT_CLASSIFY, params,
                    new APPResponseHandler<ProductTypeListResult>(ProductTypeListResult.class) {
                        @Override
                        public void onSuccess(ProductTypeListResult result) {
                            got.add(result);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            got.add(errorCode + " " + errorMsg);
                        }
                    });
            // Waits for one callback after 600 and two in all after 999, at most 60 one-second
            // settles each.
            for (int i = 0; i < 60 && got.size() < (enterprise.equals("600") ? 1 : 2); i++) {
                host.settle(1000);
            }
        }
        assertEquals(2, got.size());
        // The answer for 600 must carry three product types in the bank's order and a page total
        // of 3.
        ProductTypeListResult list = (ProductTypeListResult) got.get(0);
        List<String> names = new ArrayList<>();
        for (ProductTypeVo t : list.entities) {
            names.add(t.getName());
        }
        assertEquals(java.util.Arrays.asList("理财产品", "基金", "贵金属"), names);
        assertEquals(3, list.page.totalCount);
        // For 999 onFailure gets code 0 and the bank's message, recorded as "0 商家不存在".
        assertEquals("0 商家不存在", got.get(1));
    }

    @Test
    public void aHandlerGivenAnEncodingParsesTooAndABodyNotAnObjectIsAFailure() {
        Activity context = screen();
        final List<Object> got = new ArrayList<>();
        APPResponseHandler<ProductTypeListResult> handler = new APPResponseHandler<ProductTypeListResult>(
                ProductTypeListResult.class, "UTF-8") {
            @Override
            public void onSuccess(ProductTypeListResult result) {
                got.add(result);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                got.add(errorCode + " " + errorMsg);
            }
        };
        RequestParams params = new RequestParams();
        params.add("equalEnterpriseId", "600");
        APPRestClient.post(context, ServiceCode.PRODUCT_CLASSIFY, params, handler);
        for (int i = 0; i < 60 && got.isEmpty(); i++) {
            host.settle(1000);
        }
        assertEquals(3, ((ProductTypeListResult) got.get(0)).entities.size());
        // Calling the raw callback directly with a JSON array skips the network. The handler must
        // report -777 and its parse-failure message through onFailure.
        handler.onSuccess(200, null, "[]"); // an answer that is not the bank's object
        assertEquals("-777 对象解析失败", got.get(1));
    }

    @Test
    public void onWifiAfterACarriersWapProxyTheNewClientGoesDirect() {
        Activity context = screen();
        // Two clients, one per network: the first carries the proxy set by network, the second,
        // made after Wi-Fi cleared the properties, has none.
        network(host, ConnectivityManager.TYPE_MOBILE, "MOBILE", "10.0.0.172");
        assertEquals(new HttpHost("10.0.0.172", 80), proxy(HttpTools.getNewHttpsClient(context).getHttpClient()));
        network(host, ConnectivityManager.TYPE_WIFI, "WIFI", null);
        assertNull(proxy(HttpTools.getNewHttpsClient(context).getHttpClient()));
    }
}
