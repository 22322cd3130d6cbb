/*
 * Shows a static layout whose only wired control is the header back image, which closes the
 * screen; it keeps no state and loads no data.
 */
package com.mq511.pduser.atys.shop;

import android.os.Bundle;
import android.view.View;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;

public class UserAgreement extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_user_agreement);
        
        findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                UserAgreement.this.finish();
            }
        });
    }
}
