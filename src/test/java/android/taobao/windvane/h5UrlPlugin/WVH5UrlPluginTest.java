/*
 * Tests the H5 URL plugin service's handler registry and the token check in the rule model. rule
 * builds a success JSON with one res entry, home (cp 1, tp js, v 2), plus t 100, rt x, pk key and
 * the given tk. The token accepted here is the 32-digit lowercase hex MD5 of t, pk, the ttid from
 * WVAppParams and a fixed suffix; a wrong or missing token makes the constructor throw
 * RuleTokenException.
 */
package android.taobao.windvane.h5UrlPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.config.WVAppParams;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WVH5UrlPluginTest {

    private static String rule(String tk) {
        return "{\"success\":true,\"data\":{\"res\":{\"home\":{\"cp\":1,\"tp\":\"js\",\"v\":\"2\"}},"
                + "\"t\":\"100\",\"rt\":\"x\",\"pk\":\"key\",\"tk\":\"" + tk + "\"}}";
    }

    @Test
    public void serviceKeepsHandlersAndRuleTokenIsChecked() throws Exception {
        WVAppParams params = new WVAppParams();
        params.ttid = "ttid1";
        // The ttid set here goes into the token, so init must come before any model is built.
        WindVaneSDK.init(RuntimeEnvironment.getApplication(), null, 0, params);

        // No handler is registered before this call.
        assertFalse(WVH5UrlPluginService.isRegisteredH5UrlPluginRuleHandler());
        WVH5UrlPluginRuleHandlerInterface handler = new WVH5UrlPluginRuleHandlerInterface() {
            @Override
            public WVH5UrlPluginRuleModel getRuleInfo(String url) {
                return null;
            }
        };
        WVH5UrlPluginService.registerH5UrlPluginRuleHandler(handler);
        assertTrue(WVH5UrlPluginService.isRegisteredH5UrlPluginRuleHandler());
        assertSame(handler, WVH5UrlPluginService.registeredH5UrlPluginRuleHandler());

        byte[] md5 = MessageDigest.getInstance("MD5").digest(("100keyttid1&%tbp_lugin$").getBytes("UTF-8"));
        // %032x pads the hex with leading zeros to 32 digits, which BigInteger.toString would
        // drop.
        String token = String.format("%032x", new BigInteger(1, md5));
        WVH5UrlPluginRuleModel model = new WVH5UrlPluginRuleModel("home", rule(token));
        assertEquals("2", model.data.res.get("home").v);
        assertEquals(1, model.data.res.get("home").cp);
        assertEquals("x", model.data.rt);
        try {
            // Altered token: first digit set to 0 and every other 0 turned into 1.
            new WVH5UrlPluginRuleModel("home", rule("0" + token.substring(1).replace('0', '1')));
            fail("a wrong token must be refused");
        } catch (RuleTokenException expected) {
        }
        try {
            // Removing the tk pair leaves the rule with no token at all.
            new WVH5UrlPluginRuleModel("home", rule(token).replace(",\"tk\":\"" + token + "\"", ""));
            fail("a rule without a token must be refused");
        } catch (RuleTokenException expected) {
        }
    }
}
