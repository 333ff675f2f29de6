/*
 * Tests the survey bridge through AirHost and its recorded status events. Availability must follow
 * configure and reach ActionScript as events. Each survey shown must give its own reward event,
 * and the user identifier must reach the SDK singleton.
 */
package com.minolin.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREContext;
import com.fenlania.sdk.MinoLin;

import host.AirHost;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SurveyExtensionTest {
    private static final String SURVEY = TRAneBridge.class.getName();
    private AirHost host;

    @Before
    public void setUp() throws Exception {
        // Clearing the SDK's static instance keeps a configuration from an earlier test out of
        // this one.
        ReflectionHelpers.setStaticField(MinoLin.class, "instance", null);
        host = new AirHost();
    }

    /**
     * takeStatusEvents also clears the queue, so each call returns only the events since the last
     * one.
     */
    private List<FREContext.StatusEvent> events() throws Exception {
        return host.context(SURVEY).takeStatusEvents();
    }

    @Test
    public void availabilityFollowsConfigureAndReachesAir() throws Exception {
        assertEquals("false", String.valueOf(host.call(SURVEY, "isSurveyAvailable", "[]")));
        host.call(SURVEY, "configure", "[\"token\"]");
        // An event prints as code, a space, then level, so the trailing space means an empty
        // level.
        assertEquals("[onSurveyAvailable ]", events().toString());
        assertEquals("true", String.valueOf(host.call(SURVEY, "isSurveyAvailable", "[]")));
        // An empty token and then showSurvey each give one onSurveyNotAvailable.
        host.call(SURVEY, "configure", "[\"\"]");
        host.call(SURVEY, "showSurvey", "[]");
        assertEquals("[onSurveyNotAvailable , onSurveyNotAvailable ]", events().toString());
    }

    @Test
    public void shownSurveysRewardThroughEvents() throws Exception {
        host.call(SURVEY, "configure", "[\"token\"]");
        // Drains the configure event so the count below covers only the two surveys.
        events();
        host.call(SURVEY, "showSurveyWithIdentifier", "[\"shop\"]");
        host.call(SURVEY, "showSurvey", "[]");
        List<FREContext.StatusEvent> events = events();
        assertEquals(6, events.size());
        assertEquals("onSurveyModalOpened", events.get(0).code);
        // The level is pipe-separated: 10, a 36-character hex-and-dash id, Coins, 0, and the
        // identifier passed in, here shop.
        assertTrue(events.get(1).level, events.get(1).level.matches("10\\|[-0-9a-f]{36}\\|Coins\\|0\\|shop"));
        assertEquals("onSurveyModalClosed", events.get(2).code);
        assertEquals("onDidReceiveReward", events.get(4).code);
        // The two surveys' rewards differ, so the id is new per reward.
        assertTrue(!events.get(1).level.equals(events.get(4).level));
    }

    @Test
    public void userIdentifierReachesTheSdk() throws Exception {
        host.call(SURVEY, "setUniqueUserIdentifier", "[\"player-42\"]");
        assertEquals("player-42", MinoLin.getInstance().getUniqueUserIdentifier());
    }
}
