package com.obderia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import cn.com.symedor.Host;
import com.obderia.android.activity.MainActivity;
import com.obderia.entity.ProductTypeListResult;
import com.obderia.entity.ProductTypeVo;
import com.yitong.http.RequestParams;

@RunWith(RobolectricTestRunner.class)
public class APPResponseHandlerTest {

    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void turnsTheBanksAnswerIntoTheEntityAndAFailureStateIntoOnFailure() {
        Activity context = host.start(new Intent().setComponent(
                new ComponentName(host.app.getPackageName(), MainActivity.class.getName())));
        final List<Object> got = new ArrayList<>();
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
            for (int i = 0; i < 60 && got.size() < (enterprise.equals("600") ? 1 : 2); i++) {
                host.settle(1000);
            }
        }
        assertEquals(2, got.size());
        ProductTypeListResult list = (ProductTypeListResult) got.get(0);
        List<String> names = new ArrayList<>();
        for (ProductTypeVo t : list.entities) {
            names.add(t.getName());
        }
        assertEquals(java.util.Arrays.asList("理财产品", "基金", "贵金属"), names);
        assertEquals(3, list.page.totalCount);
        assertEquals("0 商家不存在", got.get(1));
    }
}
