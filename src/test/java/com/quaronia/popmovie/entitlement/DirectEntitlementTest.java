/*
 * Exercises DirectEntitlementService and DirectEntitlementParser against a server that TestSupport
 * starts fresh for every test and tearDown stops. The service tests check the HTTP code and token
 * a response carries for a good password, a wrong one and an empty user name. The parser test
 * checks the XML escaping of credentials, and checks that a malformed or incomplete sign-in answer
 * raises DirectEntitlementParserException instead of producing a response.
 */
package com.quaronia.popmovie.entitlement;

import static com.quaronia.popmovie.TestSupport.EMAIL;
import static com.quaronia.popmovie.TestSupport.PASSWORD;
import static com.quaronia.popmovie.TestSupport.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quaronia.popmovie.TestSupport;

import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DirectEntitlementTest {

    private StandInServer _server;
    private DirectEntitlementService _service;

    @Before
    public void setUp() throws Exception {
        // The server is started before the service is fetched, so the service's requests have a
        // live endpoint; each test gets its own server.
        _server = TestSupport.startServer();
        _service = get(DirectEntitlementService.class);
    }

    @After
    public void tearDown() {
        _server.stop();
    }

    @Test
    public void knownAccountGetsATokenWithEitherVersion() throws Exception {
        // Both protocol versions are tried through the endpoint setting within one test, so a
        // failure in either version fails it.
        for (String version : new String[] {"1", "2"}) {
            TestSupport.setSetting("Endpoints/DirectEntitlementVersion", version);
            DirectEntitlementResponse response = _service.getToken(EMAIL, PASSWORD);
            assertEquals(200, response.httpResponseCode);
            assertNotNull(response.token);
        }
    }

    @Test
    public void wrongPasswordGivesTheServersCodeAndNoToken() throws Exception {
        DirectEntitlementResponse response = _service.getToken(EMAIL, "wrong");
        // The 401 is the server's own refusal code passed through unchanged, and no token is
        // filled in when the server refuses.
        assertEquals(401, response.httpResponseCode);
        assertNull(response.token);
    }

    @Test
    public void emptyUserNameGivesAnEmptyResponseWithoutARequest() throws Exception {
        // With the server stopped, any request would fail, so the expected -1 code and null token
        // show that the empty name is turned away before a connection is tried.
        _server.stop();
        DirectEntitlementResponse response = _service.getToken("", PASSWORD);
        assertEquals(-1, response.httpResponseCode);
        assertNull(response.token);
    }

    @Test
    public void parserEscapesCredentialsAndRefusesBadAnswers() throws Exception {
        DirectEntitlementParser parser = get(DirectEntitlementParser.class);
        String payload = parser.createCredentialsPayload("a<b", "c&d");
        // '<' and '&' must come out as entity references; left raw, they would break the XML
        // document being sent.
        assertTrue(payload, payload.contains("<emailAddress>a&lt;b</emailAddress><password>c&amp;d</password>"));

        // The first answer has an empty errorCode attribute and the second is cut off inside
        // authToken; each one must throw instead of yielding a response.
        for (String answer : new String[] {"<result errorCode=\"\"><authToken>t</authToken></result>", "<result httpResponseCode=\"200\"><authToken>"}) {
            try {
                parser.parseSignInResponse(new ByteArrayInputStream(answer.getBytes("UTF-8")));
                // This line is reached only if the parser accepted the answer, and the answer text
                // becomes the failure message.
                fail(answer);
            } catch (DirectEntitlementParserException expected) {
            }
        }
    }
}
