/*
 * Test screen that, on each button press, sends a chosen number of product-category list requests
 * and logs running counts of successes, failures and finished calls from their callbacks. onClick
 * resets the shared counters, reads the count from the text field and calls runRequestWithNumber,
 * which calls requestListDemo that many times. Each request gets its own APPResponseHandler, and
 * all of them update the same counter fields. onDestroy passes this activity to
 * APPRestClient.cancelRequests before the activity is torn down.
 */
package com.obderia.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obderia.basic.R;
import com.obderia.entity.ProductTypeListResult;
import com.obderia.entity.VersionVo;
import com.obderia.service.APPResponseHandler;
import com.obderia.service.APPRestClient;
import com.obderia.service.ServiceCode;
import com.yitong.http.RequestParams;

public class MainActivity extends Activity {
    /**
     * Number of requests for the current press; onClick sets it to 100 before it reads the text
     * field.
     */
    int testCount = 0;
    /**
     * Counters shared by the callbacks of every request sent from this screen; volatile so each
     * callback reads the latest written value.
     */
    volatile int success_count = 0;
    volatile int failed_count = 0;
    volatile int finish_count = 0;
    volatile int start_count = 0;
    volatile int cancel_count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Button btn = (Button) findViewById(R.id.btnTest);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Counters are reset before any new request is sent, so the logged totals count
                // from zero for this press.
                success_count = 0;
                failed_count =0;
                finish_count = 0;
                start_count = 0 ;
                cancel_count = 0 ;
                testCount = 100;
                EditText etNumber = (EditText) findViewById(R.id.etNumber);
                // An empty or non-numeric field keeps the default of 100 set just above.
                try {
                    // Example: entering 5 sends five requests; 0 or a negative number sends none
                    // because the loop body never runs.
                    testCount = Integer.valueOf(etNumber.getText().toString());
                } catch (NumberFormatException e) {
                }
                runRequestWithNumber(testCount);
            }

        });
    }

    /**
     * 获取产品分类，返回列表的范例
     */
    private void requestListDemo() {

        RequestParams params = new RequestParams();
        // equalEnterpriseId:商家id,返回产品分类的接口固定为600
        params.add("equalEnterpriseId", "600");

        // The handler is built with ProductTypeListResult.class, so a successful reply's payload
        // is deserialized into that type before onSuccess is called.
        APPRestClient.post(MainActivity.this,
                ServiceCode.PRODUCT_CLASSIFY, params,
                new APPResponseHandler<ProductTypeListResult>(
                        ProductTypeListResult.class) {

                    @Override
                    public void onSuccess(ProductTypeListResult result) {
                        ++success_count;
                        // An empty or missing list logs no first name.
                        Log.d("HTTPTEST", "Success:" + success_count + (result.entities == null
                                || result.entities.isEmpty() ? "" : result.entities.get(0).getName()));
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ++failed_count;
                        Log.d("HTTPTEST", "Failed:" + failed_count);
                    }

                    @Override
                    public void onFinish() {
                        ++finish_count;
                        Log.d("HTTPTEST", "Finish:" + finish_count);
                        // The totals go under their own tag so they can be filtered apart from the
                        // per-event lines logged just above.
                        Log.d("HTTPTESTList", "Finish:" + finish_count + " Success:" + success_count
                                + " Failed:" + failed_count);
                    }

                });
    }

    /**
     * 获取当前版本，返回对象的范例
     */
    private void requestObjectDemo() {

        RequestParams params = new RequestParams();
        // Sends an empty parameter set; a successful reply's payload is deserialized into
        // VersionVo.
        APPRestClient.post(MainActivity.this, ServiceCode.UPDATE_VERSION,
                params,
                new APPResponseHandler<VersionVo>(VersionVo.class) {

                    @Override
                    public void onSuccess(VersionVo result) {
                        ++success_count;
                        Log.d("HTTPTEST", "Success:" + success_count + result.getUrl());
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ++failed_count;
                        Log.d("HTTPTEST", "Failed:" + failed_count);
                    }

                    @Override
                    public void onFinish() {
                        ++finish_count;
                        Log.d("HTTPTEST", "Finish:" + finish_count);
                        Log.d("HTTPTESTObject", "Finish:" + finish_count + " Success:" + success_count
                                + " Failed:" + failed_count);
                    }

                });
    }


    private void runRequestWithNumber(int number) {
        // Requests are issued back to back without waiting for replies; they share only the
        // counter fields.
        for(int i=0;i<number;++i)
        requestListDemo();
    }

    @Override
    protected void onDestroy() {
        // 在activity的加入httpclient的cancel操作
        APPRestClient.cancelRequests(this);
        super.onDestroy();
    }
}
