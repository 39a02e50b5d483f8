/*
 * Runs one round trip between ServiceGateway and a local BankServer. The test enrols a user,
 * queues a transaction, activates in plain mode to get the activation data, and builds a
 * SessionInfo token from that data. It then lists the pending transactions with a one-time
 * password and signs the transaction with a response over its fields. Finally it checks that a
 * wrong one-time password comes back as a ControllerException.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import app.dp.core.HttpTransport;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.RequestBuilder;
import com.cyvevex.dp4mobile.common.managers.ServiceGateway;
import com.cyvevex.dp4mobile.common.models.schema.config.DisplayConfig;
import com.cyvevex.dp4mobile.common.models.transaction.Transaction;
import com.cyvevex.dp4mobile.common.utils.SessionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Hashtable;
import java.util.List;

import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GatewayRoundTripTest {
    @Test
    public void fetchesAndSigns() throws Exception {
        HttpTransport.install();
        BankServer server = BankServer.start();
        try {
            // The server makes a random password and code for the user. Both go into the
            // activation address, and PIN 1234 is the PIN that later codes are built with.
            BankServer.User user = server.enrol("alice", "1234", "");
            String id = server.submit("alice", "Pay Bob", "100", "BE01");
            DisplayConfig config = new DisplayConfig();
            config.getPrimary().setPrimary("http://{server}/transactions");
            config.getSecondary().setPrimary("http://{server}/transaction");
            // activate
            com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates act = new com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates();
            // BankServer routes this path to activation. With no cyp parameter the activation is
            // plain, so the answer holds the activation data under "fad" and the user is marked
            // activated.
            act.setPrimary("http://{server}/" + com.cyvevex.dp4mobile.common.managers.AppContext.getServerConfiguration().getPath()
                    + "?user=alice&otp=" + user.password + "&key=" + user.code);
            String fad = (String) ServiceGateway.instance().request(act, config).get("fad");
            SessionInfo token = new SessionInfo(fad);
            // The server accepts the code for the token's current time step or for one step either
            // side.
            String otp = token.generate(0, "1234", null, token.getSequence(), false);
            Hashtable<String, Object> answer = ServiceGateway.instance().request(RequestBuilder.buildDetailsRequest(config, otp), config);
            List<Transaction> list = (List<Transaction>) answer.get(StringDecoder.decode(4376));
            assertEquals(id, list.get(0).getId());
            assertEquals("BE01", list.get(0).getItems().get(1).getValue());
            // Sequence 0 with the two field values is the check BankServer.sign makes. A match
            // removes the transaction, so the list that comes back is empty.
            String response = token.generate(0, "1234", new String[] {"100", "BE01"}, 0, false);
            answer = ServiceGateway.instance().request(RequestBuilder.buildRequest(config, response, id), config);
            assertEquals("Pay Bob", answer.get(StringDecoder.decode(1530)));
            assertEquals(0, ((List<?>) answer.get(StringDecoder.decode(1529))).size());
            // "0" is no activated user's one-time password, so the server answers with an error
            // key, which the test expects as a ControllerException.
            ControllerException e = assertThrows(ControllerException.class,
                    () -> ServiceGateway.instance().request(RequestBuilder.buildDetailsRequest(config, "0"), config));
            assertEquals(StringDecoder.decode(4373), e.getKey());
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            server.stop();
        }
    }
}
