/*
 * Shows a fixed legal text as styled HTML on one screen and closes that screen when a back control
 * is tapped. onCreate does all the work in order: it inflates the layout, looks up the two views,
 * turns the markup into styled text with whichever Html.fromHtml form the running Android version
 * supports, puts that text on the content view, and then attaches a click listener that finishes
 * the activity. The two view fields are the only state. Nothing is read from or written to the
 * Bundle, so each creation rebuilds the screen from the string literals.
 */
package com.Player.whatsthesongdevelopment.Activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;

/**
 * Activity with no lifecycle code outside onCreate and no saved state. Whenever the system creates
 * this activity again, onCreate runs in full a second time. The whole markup is then parsed again
 * on the main thread before the first frame is drawn, so a longer text adds directly to the time
 * the screen takes to open.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {
    /**
     * Holds the view that serves as the close button. Only its click listener is used, never its
     * text. Because the field is typed TextView, the view with id back in the layout must be a
     * TextView or a subclass. Otherwise the assignment from the generic findViewById fails with a
     * ClassCastException when the screen opens.
     */
    private TextView back;
    /**
     * Receives the Spanned result of Html.fromHtml, not the raw markup, so tags and entities such
     * as &rsquo; and &nbsp; show up as formatting and characters.
     */
    private TextView tv_content;

    /**
     * Runs once for each creation of the activity, and the order of its steps matters. Super setup
     * comes first, then the layout, then the view lookups, then the text, then the listener. Each
     * later step relies on the views that the earlier steps produced.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to run before anything else here. AppCompatActivity prepares its theme and layout
        // support in this call. An Activity whose onCreate skips super.onCreate is stopped with a
        // SuperNotCalledException, and the screen never appears.
        super.onCreate(savedInstanceState);

        // Inflating the layout here makes the ids below resolvable. If the lookups were moved
        // above this line, findViewById would return null for both views. The first later call on
        // them, setText or setOnClickListener, would then throw a NullPointerException.
        setContentView(R.layout.activity_privacy_policy);
        // Returns null if this layout has no view with this id. Nothing here checks for that, so a
        // renamed or removed id only shows up as a NullPointerException when the listener is
        // attached at the end of onCreate.
        back = findViewById(R.id.back);
        // Like the lookup above, a missing id gives null, and the first setText below then throws.
        // Because the whole text is set in one call, the view's layout has to be able to show a
        // very long body. This code does no paging or trimming of the markup.
        tv_content = findViewById(R.id.tv_content);
        // The two-argument Html.fromHtml(String, int) only exists from API 24 (N). Calling it on
        // an older device fails with NoSuchMethodError, so those devices take the one-argument
        // form in the else branch. Both branches carry the same markup, so any change to the text
        // has to be made in both places or users on different Android versions will see different
        // terms. In the markup, the "\n" at the end of each piece is ordinary whitespace to the
        // HTML parser and does not start a new line. Line breaks come only from the div and br
        // tags. The divs that hold just &nbsp; act as spacer lines between sections. Compact mode
        // separates block elements with a single line break, which can leave different gaps than
        // the older branch shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Html.fromHtml parses the markup at runtime on the main thread and returns a Spanned.
            // Strong tags become bold spans, and entities such as laquo, raquo, ldquo and ndash
            // become single characters. The anchor keeps only its href as a URL span, and the
            // target, class and data attributes are dropped. The wbr tag is not known to the
            // converter, and since no TagHandler is passed, it is skipped and the two halves of
            // the link text join with no break. The entity for the ampersand inside the attribute
            // value is decoded before the href is stored. This code sets no movement method on the
            // view, so whether tapping the URL spans does anything is left to how the view is set
            // up elsewhere. Edits to this literal must keep the markup well formed enough for the
            // parser. An unescaped ampersand or a stray angle bracket can swallow or reorder the
            // text that follows it.
            tv_content.setText(Html.fromHtml("<div>Welcome to What&rsquo;s The Song, a service offered by Examplesoft (&laquo; WhatsTheSong &raquo;, &laquo; Examplesoft &raquo;, &laquo; we &raquo;, &laquo; us &raquo; &laquo; our &raquo;) and our Terms and Conditions of Use. This affects your What&rsquo;s The Song mobile application and website usage (&laquo; the service &raquo;, or &laquo; mobile application &raquo;). These Conditions of Use, and our Privacy Policy constitute a legal agreement, which is a contract (the &laquo; Agreement &raquo;) between you and Examplesoft, concerning What&rsquo;s The Song usage. Children who are less than 13 years old are not authorized to use the service or try to sign up. IF YOU DON&rsquo;T AGREE WITH THESE TERMS, THEN PLEASE DON&rsquo;T USE THE SERVICE.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div>&nbsp;<strong>Acceptance of the Terms of Use</strong></div>\n" +
                    "<div>Thanks for reading carefully the Conditions of Use and our confidentiality policy. IF YOU DON&rsquo;T AGREE WITH THESE CONDITIONS, THEN PLEASE DON&rsquo;T USE THE What&rsquo;s The Song MOBILE APPLICATION.</div>\n" +
                    "<div>By reaching and using What&rsquo;s The Song or by reaching to the content of the application, you declare that you guarantee that you have read and understood the Conditions of Use as well as the confidentiality policy and the community rules, that you stand by it, that you are legally an adult or that you have more than 13 years and your parents or guardian give you the right to use the What&rsquo;s The Song mobile application.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div><strong>Intellectual property</strong></div>\n" +
                    "<div>The brands of the Company and its partners, and logos appearing on the website and / or Software are registered brands. Total or partial reproduction of these trademarks or logos without the consent of the Company or its partners is prohibited.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div><strong>Privacy policy &ndash; What&rsquo;s The Song&nbsp;</strong></div>\n" +
                    "<div>The platform can give you access to websites, databases, networks, servers, information, software, programs, systems, directories, applications, products or services, third party (hereinafter \"external services\", \"third party services\"). All videos are provided by the public third-party media service YouTube. All trademarks and copyrights belong to their respective owners and are used here under the terms of Fair Use and the Digital Millennium Copyrights Act (DMCA). What&rsquo;s The Song simply links to content on YouTube via YouTube&rsquo;s 3rd party Developer API What&rsquo;s The Song does not have any direct control of YouTube's content. If there are any videos that may infringe upon anyone's copyrights, the following link can be used to report the videos to YouTube:&nbsp;<a href=\"http://www.youtube.com/t/dmca_policy\" target=\"_blank\" data-saferedirecturl=\"https://www.google.com/url?q=http://www.youtube.com/t/dmca_policy&amp;source=gmail&amp;ust=1563355165158000&amp;usg=AFQjCNHJVz3WPirGhhC_gsv-TXns9XzZFw\">http://www.youtube.com/t/dmca_<wbr />policy</a></div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div>What&rsquo;s The Song allows users to authenticate with their Google account in order to use some features. Please check the Google Privacy Policy to understand how your data is managed by Google.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div>What&rsquo;s The Song has no control over external services, and is not, and can not be responsible for their content, operation or use. By pointing or otherwise providing access to external services, What&rsquo;s The Song makes no warranty or does not expressly or implicitly endorse, in relation to the legality, accuracy, quality or authenticity of the content, information or services provided by these external services. External services may have their own terms of use and / or confidentiality policy, and may have different practices and those requirements are explained by What&rsquo;s The Song towards its platform. You are responsible for reviewing the Conditions of Use of these external services.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div>You are responsible for taking precautions to protect yourself against fraud while you are using external services, and you have to protect your systems against viruses, worms, Trojan horses, and other harmful content or destructive and documents that can be included or may emanate from these external services. What&rsquo;s The Song disclaims any liability for any damages arising from your use of external services, and you irrevocably waive any claim against What&rsquo;s The Song, regarding the content or functioning of all external services.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div><strong>COLLECTION AND USE OF PERSONAL DATA</strong></div>\n" +
                    "<div>When you download or update the application, we may collect and process some of your data, such as (i) the advertising ID of your device(s), (ii) technical data of your device(s) (which may include but is not limited to information such as the model name or number, brand, operating system, screen size, screen resolution, default language, time zone of your device(s), third party applications installed on your device(s) and (iii) mobile operator-related data (which may include but is not limited to information such as the name of the operator and the SIM card country code).</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div>Once the application is downloaded and installed, we may also collect some data related to listening or viewing of music and / or audiovisual content on your devices (songs, genres, artists, playlists, etc.). This data may be used in order for us to (i) provide you with our services in the best possible conditions, (ii) improve our products and services as well as your user experience (iii) carry out analytical and statistical studies regarding the use and viewing of musical and / or audiovisual data in particular, (iv) customize the advertising offer featured on our application or on our partners' websites and applications, and (v) provide you with tailor-made offers and information about products and services that we believe you may be interested in, consistent with any permissions you may have communicated to us.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div>This data is processed by Examplesoft and can also be shared or transferred to Examplesoft partners or service providers (advertisers in particular) in charge of the analysis or processing of this data on behalf of Examplesoft and for the purposes described above. What&rsquo;s The Song may also collect information about the pages that are visited by users within the service. Data on pages that are visited are never linked to your personal information. The Personal information is collected in order to access value-added services.</div>\n" +
                    "<div>If you decide to give your consent, your data can be used for the promotion of What&rsquo;s The Song activities. What&rsquo;s The Song may disclose personal information only if required by law or if we have the firm conviction that such action is necessary to:</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div>&nbsp;- comply with local laws and regulations</div>\n" +
                    "<div>&nbsp;- protect and defend the rights or property of What&rsquo;s The Song</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div>In compliance with the laws, you have the right to consult, modify, rectify, and delete all data you relayed to us. For that, you have to send us an email at help(at)examplesoft(dot)example.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div><strong>What&rsquo;s The Song Accounts</strong></div>\n" +
                    "<div>In order to access some features of the Service, you will have to connect to your Google or Facebook account within What&rsquo;s The Song. This is the case for synchronising your playlists with our server. Concerning Facebook, if you wish to terminate your account, you may do so by deleting the Application from your device and removing the Application from &ldquo;Your Apps&rdquo; in the App Center of your Facebook account. What&rsquo;s The Song will not be liable for any losses to you caused by any unauthorized use of your account.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div><strong>CONNECTION<br /></strong></div>\n" +
                    "<div>When you register or log in to one of our services, we may collect and process some of your PII data which may include but is not limited to information such as your email address, name, gender, date of birth. This data may be used in order to (i) improve user experience which may include but is not limited to our music recommendation services, saving the users musical preferences and playlists, (ii) improve our products and services as well as your user experience (iii) carry out analytical and statistical studies which are performed on anonymized data (iv) provide you with tailor-made offers and information about products and services that we believe you may be interested in, consistent with any permissions you may have communicated to us. This data is processed by Examplesoft for the purposes described above. This data will not be shared or transferred to Examplesoft partners or any 3rd party services.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div><strong>ADVERTISING</strong></div>\n" +
                    "<div>Advertising partners help us to serve advertisements to you. Our advertising partners may collect information about you when you use our services or the services of others. This Privacy Policy does not apply to the collection of your information by our advertising partners, and we therefore recommend that you review their privacy policies for more information.&nbsp;</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div>How to adjust your preferences?</div>\n" +
                    "<div>You can choose to prevent your device&rsquo;s ad identifier being used for interest based advertising, or you can reset your device&rsquo;s ad identifier, by changing the settings of your device. Settings vary from device to device but you will usually find the ad identifier settings under &ldquo;privacy&rdquo; or &ldquo;ads&rdquo; in your device&rsquo;s settings. If you do not wish us to collect data as described in this section, you should stop using our services.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div><strong>&nbsp;CONTROL AND ACCESS TO PERSONAL INFORMATION</strong></div>\n" +
                    "<div>Personal information will always be used for the purposes described above. The registration, if necessary, also enables the user to specify whether you want to be contacted by What&rsquo;s The Song and how such contacts should occur. What&rsquo;s The Song gives users all the tools they need to ensure that personal information is accurate and current.</div>\n" +
                    "<div>In accordance with applicable data protection laws, you can exercise your right of rectification, opposition or withdrawal of your personal information or data by contacting us at:&nbsp;<a href=\"mailto:help@examplesoft.example\" target=\"_blank\">help@examplesoft.example</a>&nbsp;You can also adjust the settings of your devices concerning your data processing. On these settings, you will be able to reset your device&rsquo;s advertising ID and/or limit targeted advertising on your device.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div><strong>CHANGES TO THIS PRIVACY POLICY</strong></div>\n" +
                    "<div>What&rsquo;s The Song reserves the right to change the contents. If we use your personal information otherwise specified in the legal information provided at the time of data collection, users will be informed through advertisements published by What&rsquo;s The Song.</div>\n" +
                    "<div class=\"yj6qo\">&nbsp;</div>", Html.FROM_HTML_MODE_COMPACT));
        } else {
            // Only devices below API 24 reach this line, because the branch above handles every
            // version from N upward. The one-argument fromHtml is deprecated from API 24 but still
            // present. On these older devices it is the only form available, so moving this call
            // into the first branch would bring back the deprecation warning without changing the
            // output on new devices. The markup goes through the same parser rules for entities,
            // bold text, anchors and unknown tags as in the branch above, so the same care with
            // ampersands and angle brackets applies when editing it.
            tv_content.setText(Html.fromHtml("<div>Welcome to What&rsquo;s The Song, a service offered by Examplesoft (&laquo; WhatsTheSong &raquo;, &laquo; Examplesoft &raquo;, &laquo; we &raquo;, &laquo; us &raquo; &laquo; our &raquo;) and our Terms and Conditions of Use. This affects your What&rsquo;s The Song mobile application and website usage (&laquo; the service &raquo;, or &laquo; mobile application &raquo;). These Conditions of Use, and our Privacy Policy constitute a legal agreement, which is a contract (the &laquo; Agreement &raquo;) between you and Examplesoft, concerning What&rsquo;s The Song usage. Children who are less than 13 years old are not authorized to use the service or try to sign up. IF YOU DON&rsquo;T AGREE WITH THESE TERMS, THEN PLEASE DON&rsquo;T USE THE SERVICE.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div>&nbsp;<strong>Acceptance of the Terms of Use</strong></div>\n" +
                    "<div>Thanks for reading carefully the Conditions of Use and our confidentiality policy. IF YOU DON&rsquo;T AGREE WITH THESE CONDITIONS, THEN PLEASE DON&rsquo;T USE THE What&rsquo;s The Song MOBILE APPLICATION.</div>\n" +
                    "<div>By reaching and using What&rsquo;s The Song or by reaching to the content of the application, you declare that you guarantee that you have read and understood the Conditions of Use as well as the confidentiality policy and the community rules, that you stand by it, that you are legally an adult or that you have more than 13 years and your parents or guardian give you the right to use the What&rsquo;s The Song mobile application.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div><strong>Intellectual property</strong></div>\n" +
                    "<div>The brands of the Company and its partners, and logos appearing on the website and / or Software are registered brands. Total or partial reproduction of these trademarks or logos without the consent of the Company or its partners is prohibited.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div><strong>Privacy policy &ndash; What&rsquo;s The Song&nbsp;</strong></div>\n" +
                    "<div>The platform can give you access to websites, databases, networks, servers, information, software, programs, systems, directories, applications, products or services, third party (hereinafter \"external services\", \"third party services\"). All videos are provided by the public third-party media service YouTube. All trademarks and copyrights belong to their respective owners and are used here under the terms of Fair Use and the Digital Millennium Copyrights Act (DMCA). What&rsquo;s The Song simply links to content on YouTube via YouTube&rsquo;s 3rd party Developer API What&rsquo;s The Song does not have any direct control of YouTube's content. If there are any videos that may infringe upon anyone's copyrights, the following link can be used to report the videos to YouTube:&nbsp;<a href=\"http://www.youtube.com/t/dmca_policy\" target=\"_blank\" data-saferedirecturl=\"https://www.google.com/url?q=http://www.youtube.com/t/dmca_policy&amp;source=gmail&amp;ust=1563355165158000&amp;usg=AFQjCNHJVz3WPirGhhC_gsv-TXns9XzZFw\">http://www.youtube.com/t/dmca_<wbr />policy</a></div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div>What&rsquo;s The Song allows users to authenticate with their Google account in order to use some features. Please check the Google Privacy Policy to understand how your data is managed by Google.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div>What&rsquo;s The Song has no control over external services, and is not, and can not be responsible for their content, operation or use. By pointing or otherwise providing access to external services, What&rsquo;s The Song makes no warranty or does not expressly or implicitly endorse, in relation to the legality, accuracy, quality or authenticity of the content, information or services provided by these external services. External services may have their own terms of use and / or confidentiality policy, and may have different practices and those requirements are explained by What&rsquo;s The Song towards its platform. You are responsible for reviewing the Conditions of Use of these external services.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div>You are responsible for taking precautions to protect yourself against fraud while you are using external services, and you have to protect your systems against viruses, worms, Trojan horses, and other harmful content or destructive and documents that can be included or may emanate from these external services. What&rsquo;s The Song disclaims any liability for any damages arising from your use of external services, and you irrevocably waive any claim against What&rsquo;s The Song, regarding the content or functioning of all external services.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div><strong>COLLECTION AND USE OF PERSONAL DATA</strong></div>\n" +
                    "<div>When you download or update the application, we may collect and process some of your data, such as (i) the advertising ID of your device(s), (ii) technical data of your device(s) (which may include but is not limited to information such as the model name or number, brand, operating system, screen size, screen resolution, default language, time zone of your device(s), third party applications installed on your device(s) and (iii) mobile operator-related data (which may include but is not limited to information such as the name of the operator and the SIM card country code).</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div>Once the application is downloaded and installed, we may also collect some data related to listening or viewing of music and / or audiovisual content on your devices (songs, genres, artists, playlists, etc.). This data may be used in order for us to (i) provide you with our services in the best possible conditions, (ii) improve our products and services as well as your user experience (iii) carry out analytical and statistical studies regarding the use and viewing of musical and / or audiovisual data in particular, (iv) customize the advertising offer featured on our application or on our partners' websites and applications, and (v) provide you with tailor-made offers and information about products and services that we believe you may be interested in, consistent with any permissions you may have communicated to us.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div>This data is processed by Examplesoft and can also be shared or transferred to Examplesoft partners or service providers (advertisers in particular) in charge of the analysis or processing of this data on behalf of Examplesoft and for the purposes described above. What&rsquo;s The Song may also collect information about the pages that are visited by users within the service. Data on pages that are visited are never linked to your personal information. The Personal information is collected in order to access value-added services.</div>\n" +
                    "<div>If you decide to give your consent, your data can be used for the promotion of What&rsquo;s The Song activities. What&rsquo;s The Song may disclose personal information only if required by law or if we have the firm conviction that such action is necessary to:</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div>&nbsp;- comply with local laws and regulations</div>\n" +
                    "<div>&nbsp;- protect and defend the rights or property of What&rsquo;s The Song</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div>In compliance with the laws, you have the right to consult, modify, rectify, and delete all data you relayed to us. For that, you have to send us an email at help(at)examplesoft(dot)example.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div><strong>What&rsquo;s The Song Accounts</strong></div>\n" +
                    "<div>In order to access some features of the Service, you will have to connect to your Google or Facebook account within What&rsquo;s The Song. This is the case for synchronising your playlists with our server. Concerning Facebook, if you wish to terminate your account, you may do so by deleting the Application from your device and removing the Application from &ldquo;Your Apps&rdquo; in the App Center of your Facebook account. What&rsquo;s The Song will not be liable for any losses to you caused by any unauthorized use of your account.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div><strong>CONNECTION<br /></strong></div>\n" +
                    "<div>When you register or log in to one of our services, we may collect and process some of your PII data which may include but is not limited to information such as your email address, name, gender, date of birth. This data may be used in order to (i) improve user experience which may include but is not limited to our music recommendation services, saving the users musical preferences and playlists, (ii) improve our products and services as well as your user experience (iii) carry out analytical and statistical studies which are performed on anonymized data (iv) provide you with tailor-made offers and information about products and services that we believe you may be interested in, consistent with any permissions you may have communicated to us. This data is processed by Examplesoft for the purposes described above. This data will not be shared or transferred to Examplesoft partners or any 3rd party services.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div><strong>ADVERTISING</strong></div>\n" +
                    "<div>Advertising partners help us to serve advertisements to you. Our advertising partners may collect information about you when you use our services or the services of others. This Privacy Policy does not apply to the collection of your information by our advertising partners, and we therefore recommend that you review their privacy policies for more information.&nbsp;</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div>How to adjust your preferences?</div>\n" +
                    "<div>You can choose to prevent your device&rsquo;s ad identifier being used for interest based advertising, or you can reset your device&rsquo;s ad identifier, by changing the settings of your device. Settings vary from device to device but you will usually find the ad identifier settings under &ldquo;privacy&rdquo; or &ldquo;ads&rdquo; in your device&rsquo;s settings. If you do not wish us to collect data as described in this section, you should stop using our services.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div><strong>&nbsp;CONTROL AND ACCESS TO PERSONAL INFORMATION</strong></div>\n" +
                    "<div>Personal information will always be used for the purposes described above. The registration, if necessary, also enables the user to specify whether you want to be contacted by What&rsquo;s The Song and how such contacts should occur. What&rsquo;s The Song gives users all the tools they need to ensure that personal information is accurate and current.</div>\n" +
                    "<div>In accordance with applicable data protection laws, you can exercise your right of rectification, opposition or withdrawal of your personal information or data by contacting us at:&nbsp;<a href=\"mailto:help@examplesoft.example\" target=\"_blank\">help@examplesoft.example</a>&nbsp;You can also adjust the settings of your devices concerning your data processing. On these settings, you will be able to reset your device&rsquo;s advertising ID and/or limit targeted advertising on your device.</div>\n" +
                    "<div>&nbsp;</div>\n" +
                    "<div><strong>CHANGES TO THIS PRIVACY POLICY</strong></div>\n" +
                    "<div>What&rsquo;s The Song reserves the right to change the contents. If we use your personal information otherwise specified in the legal information provided at the time of data collection, users will be informed through advertisements published by What&rsquo;s The Song.</div>\n" +
                    "<div class=\"yj6qo\">&nbsp;</div>"));
        }

        // An anonymous listener class is created on each onCreate and kept by the back view. It
        // holds a hidden reference to this activity, which is harmless here because the view and
        // the activity share the same lifetime and nothing outside keeps the listener. Setting
        // this after the text means the text is already in place before the control can respond to
        // taps. Even so, clicks cannot arrive until the view is on screen, so the order between
        // these two steps does not matter at runtime.
        back.setOnClickListener(new View.OnClickListener() {
            // Called on the main thread with the back view as its argument. The argument is not
            // used, so attaching the same listener to a second view would make that view close the
            // screen as well.
            @Override
            public void onClick(View v) {
                // Asks the system to close this activity. The screen below it on the task's back
                // stack comes back, and this activity then goes through onPause, onStop and
                // onDestroy after this method returns, not at this line. Because the class
                // overrides no back handling, this gives the same result as the system back
                // button. Because the activity keeps no state of its own, nothing needs saving
                // first.
                finish();
            }
        });
    }
}
