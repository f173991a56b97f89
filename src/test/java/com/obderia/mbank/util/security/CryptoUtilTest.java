/*
 * Encrypts a password and a request body in the app, then opens them with BankCrypto loaded from
 * the bank's private key file. This shows the app's public key pairs with that private key.
 */
package com.obderia.mbank.util.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.BankCrypto;
import cn.com.symedor.application.DBankApplication;
import cn.com.symedor.util.security.RSASecurity;

/** What the app encrypts with the bank's public key only the bank's private key opens. */
@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {

    @Test
    public void theBankOpensPasswordsAndRequestBodies() throws Exception {
        DBankApplication app = (DBankApplication) RuntimeEnvironment.getApplication();
        BankCrypto bank = new BankCrypto(Paths.get("stubs/server/server_rsa.pk8"));
        assertEquals("密码Pwd123", bank.rsa(RSASecurity.encryptPsw("密码Pwd123", app)));

        String body = "{\"LOGONID\":\"13800000001\",\"DEVICENO\":\"设备1\"}";
        // encryptData returns JSON whose "key" field is RSA-encrypted; encrypting the same body
        // twice gives two results that both unwrap to it.
        String first = CryptoUtil.encryptData(app, body), second = CryptoUtil.encryptData(app, body);
        assertEquals(body, bank.unwrap(first));
        assertEquals(body, bank.unwrap(second));
        // a fresh key each call
        assertNotEquals(bank.rsa(new JSONObject(first).getString("key")), bank.rsa(new JSONObject(second).getString("key")));
    }
}
