/*
 * Shows one of two fixed legal texts, picked by a string extra on the launching intent, in a title
 * view and a detail view, and offers a button that sends the user back to the login screen.
 * onCreate does the work in order: it inflates the layout, passes this activity to
 * TemporaryStorage, reads the saved access token from default shared preferences, wires the back
 * button, and then compares the "#articletype" extra with "privacy_policy" and "terms_of_use" to
 * fill both views. Each body text is kept as inline HTML in a Java string literal and turned into
 * styled text by Html.fromHtml, so its headings show as bold runs inside one TextView.
 */
package com.galtevik.lightcastledata.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtevik.lightcastledata.R;
import com.galtevik.lightcastledata.TemporaryStorage;
import com.galtevik.lightcastledata.helper.CommonNavigationDrawerLessActivity;

/**
 * Unlike UserManualActivity, this class implements no drawer item listener, so the back button and
 * the system back key are the only ways to leave it.
 */
public class StringHandleActivity extends CommonNavigationDrawerLessActivity {
    /**
     * Kept as a field but only used inside onCreate; it can only be looked up after
     * setContentView, because findViewById returns null before the layout is inflated.
     */
    Button backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires the superclass onCreate to be called; if it is skipped, the framework
        // throws SuperNotCalledException when this method returns.
        super.onCreate(savedInstanceState);

        // The layout must contain views with the ids backButton, titleTextView and detailTextView;
        // if any is missing, its findViewById below returns null and the first call on it throws
        // NullPointerException.
        setContentView(R.layout.activity_string_handle);

        // This runs on every creation, including the recreation Android performs after a
        // configuration change such as rotation, so each time it passes the instance that is live
        // at that moment.
        TemporaryStorage.getInstance().setContext(this);

        // Default shared preferences are the app-wide store; UserManualActivity reads the same
        // "access_token" key from it.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(StringHandleActivity.this);

        // Passing "" as the default means a missing key gives an empty string rather than null, so
        // string comparisons on the result cannot fail on null.
        String access_token = sharedPreferences.getString("access_token", "");

        backButton = (Button) findViewById(R.id.backButton);

        // The anonymous listener holds a reference to this activity, which is why the intent below
        // names its context as StringHandleActivity.this rather than this, which would be the
        // listener.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit intent, so only LoginActivity is started and no intent resolution
                // takes place.
                Intent intent = new Intent(StringHandleActivity.this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task,
                // this one included, and makes LoginActivity the new root, so pressing back there
                // leaves the app instead of coming back here. NO_HISTORY keeps LoginActivity
                // itself off the back stack once the user moves on from it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // This must run right after startActivity, because it only replaces the animation
                // of the transition that was just started; the two fade resources are used for the
                // entering and leaving screens instead of the system default.
                overridePendingTransition(R.anim.my_fade_in, R.anim.my_fade_out);
            }
        });

        // The extra selects which text is shown. If the launching intent has no "#articletype"
        // extra, getStringExtra returns null and the equals call below throws
        // NullPointerException, so every caller must set it.
        String articleType = getIntent().getStringExtra("#articletype");

        // Both views are found once and shared by the two branches; each branch sets both of them.
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        TextView detailTextView = (TextView) findViewById(R.id.detailTextView);

        // The match is exact and case-sensitive. For a value other than the two handled ones,
        // neither branch runs and both views keep whatever text the layout gives them.
        if(articleType.equals("privacy_policy")) {
            // The title is a hard-coded literal, not a string resource, so it is not translated
            // with the app's resources.
            titleTextView.setText("Privacy Policy");
            // Html.fromHtml parses the literal as HTML, so the \n characters and the leading
            // spaces in each piece collapse into ordinary whitespace. Breaks between paragraphs
            // come from the p tags, and bold headings come from the nested b tags. The pieces are
            // joined with + into one compile-time constant before the call.
            detailTextView.setText(Html.fromHtml("<html><p>Example Research is committed to protecting the privacy and confidentiality of your information on our website www.exampleresearch.example. As a data collection service provider, we offer accurate and dependable data to the market research industry. Our services offer respondents the opportunity to take part in market research and express opinions and attitudes regarding a broad range of subjects. Our clients depend on this information to make many decisions that affect the products and services in the marketplace. Any data that we collect for a study is reported only in aggregate, and specific information regarding individuals is never viewed or published. All information gathered either during registration or in supplemental demographic surveys is trusted to be of the highest quality.\n" +
                    "    </p>\n" +
                    "    <p class=\"makebold\"><b>What We Gather</b></p>\n" +
                    "\n" +
                    "\n" +
                    "    <p>Users access the Example Research platform to register as a respondent.  Any personal information that is shared remains only with Example Research. Based on their information, we will notify our clients about your general profile and should they feel you match their target preference, we will email you out the survey that they want us to conduct. The use of information collected through our service shall be limited to the purpose of providing the service for which a client has engaged Example Research and to contact users with reward details.\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "    When companies, who are essentially our clients, visit the site, we collect personal information about them and the company they represent so that someone from our team can get back to you with more details. Example Research collects aggregated information under the direction of its clients and partners.\n" +
                    "    </p>\n" +
                    "    <p class=\"makebold\"><b>Service Provider Transfer</b></p>\n" +
                    "\n" +
                    "    <p>\n" +
                    "        Example Research may transfer aggregated information to companies that help us provide our service. Transfers to subsequent third parties are covered by the provisions in this policy regarding notice and choice and the service agreements with our clients and partners.\n" +
                    "    </p>\n" +
                    "    <p class=\"makebold\"><b>Client Content</b></p>\n" +
                    "    <p>\n" +
                    "        Users are not allowed or entitled to share any survey question, format, or information that is sent to you by email. We may, in our sole discretion, permit users to post, upload, publish, submit or transmit content but otherwise there’s no other alternative. Should you violate this through or by means of the site and the services, this may result in severe legal consequences.\n" +
                    "    </p>\n" +
                    "    <p class=\"makebold\"><b>Information Use and Sharing</b></p>\n" +
                    "    <p>\n" +
                    "        Example Research will never sell nor share the information collected from any individual member with any third parties, except as outlined in this privacy policy.\n" +
                    "    </p>\n" +
                    "    <p>We use the personal information you provide through our website to respond to your customer service requests. The information collected through our platform is used only for determining which members are qualified to take market research studies. Information may be shared in aggregate to our clients.\n" +
                    "    </p>\n" +
                    "    We may also provide your personal information to companies that provide services to help us with our business activities such as our hosting provider. These companies are authorized to use your personal information only as necessary to provide these services to us.\n" +
                    "\n" +
                    "    <p class=\"makebold\"><b>Access and Choice</b></p>\n" +
                    "\n" +
                    "    <p>\n" +
                    "        If your personal information changes, you may correct, update, amend, delete/remove it by emailing us at info@exampleresearch.example.  We will respond to your request to access within 30 days.\n" +
                    "    </p>\n" +
                    "    </p>\n" +
                    "        We will retain your personal information and the aggregated information we process for clients and partners, for as long as your account is active or as needed to provide you services.  We will retain and use your information as necessary to comply with our legal obligations, resolve disputes, and enforce our agreements.\n" +
                    "    </p>\n" +
                    "    <p class=\"makebold\"><b>Survey and Email Opt-Out Policy</b></p>\n" +
                    "\n" +
                    "    <p>\n" +
                    "        By filling out a profile, you agree to receive invitations to participate in our Internet surveys. If you would like to discontinue receiving invitations to participate, please e-mail us at info@exampleresearch.example and write “Remove Name” in the subject line. If a respondent chooses to formally end their survey participation, all information related to their individual profile will be permanently removed from our database. It can take two (2) to three (3) business days to completely remove the data from all of our records.\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "        We may use your name and email address to send the newsletter to you.  Out of respect for your privacy, you may choose to stop receiving our newsletter or marketing emails by following the unsubscribe instructions included in these emails. or you can contact us at info@exampleresearch.example\n" +
                    "    </p>\n" +
                    "    <p class=\"makebold\"><b>Cookies</b></p>\n" +
                    "\n" +
                    "    <p>\n" +
                    "        Many web sites use “cookies” to help personalize a respondent’s online experience. A cookie is a text file that is placed on the hard drive of a computer by a web page server. Cookies cannot be used to run programs or deliver viruses to your computer. Cookies are uniquely assigned to you, and can only be read by a web server in the domain that issued the cookie to you. A session ID cookie expires when you close your browser. Session cookies are used to remember a user’s reward selection if the Partner offers multiple rewards. A persistent cookie remains on your hard drive for an extended period of time. Persistent cookies are used to store language preference, as well as a survey ID to prevent users from completing the same survey multiple times. We do not link the information we store in cookies to any personal information you submit while on our site. You have the ability to accept or decline cookies. Most web browsers automatically accept cookies, but you can usually modify your browser setting to decline cookies if you prefer. If you choose to decline cookies, you may not be able fully experience the interactive features of the services or websites you visit.\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "    The use of cookies by our partners, affiliates, tracking utility company, service providers is not covered by our privacy policy.  We do not have access or control over these cookies.  Our partners, affiliates, tracking utility company, service providers use session ID cookies to make it easier for you to navigate our site.\n" +
                    "    </p>\n" +
                    "    <p><b>Security</b></p>\n" +
                    "    <p>\n" +
                    "    Example Research adheres to strict rules that ensure every aspect of our data is secure, including the aggregated information processed on our platform. Access to all profile information is restricted to a few key personnel in order to prevent the loss, misuse, and unauthorized alteration of the information under our control.\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "    Our security policies and procedures are reviewed constantly to ensure that we utilize standard technology and internal processes that best protect respondents’ information entrusted to us. All questions are screened to ensure that they are appropriate and specific to their intended use.\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "    Due to the technological world we live in and the constant threat to Internet security we can only be held liable for a breach of security if it is due to the negligence of the company and within the control of the company to have prevented it from occurring. Therefore, we cannot guarantee its absolute security. If someone hacks into our site for the purpose of stealing our data, we cannot be held accountable for such action except to prosecute such an individual to the fullest extent that the law provides. If you have any questions about security, please contact us.\n" +
                    "    </p>\n" +
                    "    <p class=\"makebold\"><b>Legal Disclaimer</b></p>\n" +
                    "\n" +
                    "    <p>\n" +
                    "        Example Research may be required by law to disclose personal information in order to comply with a subpoena, current judicial proceeding, court order, or similar legal process served on our website and when we believe in good faith that disclosure is necessary to protect our rights, protect your safety or the safety of others, investigate fraud, or respond to a government request. In such an event we will notify individuals that such an action has been taken and at the same time divulge such information as has been subpoenaed after conferring with our attorney.\n" +
                    "    </p>\n" +
                    "    <p><b>Business Transfer</b></p>\n" +
                    "\n" +
                    "    <p>Example Research could choose to sell or transfer part or substantially all of its business assets as part of a private business transaction (e.g., merger, IPO, sale), which could include the market research division, at any time. Any business transaction of this nature would only be to an entity or corporation that agreed to comply with all of the terms and conditions of our privacy policies. Any changes that such a company or entity would make to the privacy provisions of this document would require pre-notification to all respondents of such changes and new intentions regarding the use of the information.\n" +
                    "    </p>\n" +
                    "    <p><b>Links to 3rd party sites</b></p>\n" +
                    "\n" +
                    "    <p>Our Web site includes links to other Web sites whose privacy practices may differ from those of Example Research. If you submit personal information to any of those sites, your information is governed by their privacy policies. We encourage you to carefully read the privacy policy of any website you visit.\n" +
                    "    </p>\n" +
                    "    <p class=\"makebold\"><b>Social Media Features</b></p>\n" +
                    "\n" +
                    "    <p>Our Web site includes social media features, such as the Facebook and Twitter buttons. These features may collect your IP address, which page you are visiting on our site, and may set a cookie to enable the feature to function properly. Social media features and widgets are either hosted by a third party or hosted directly on our site. Your interactions with these features are governed by the privacy policy of the company providing it.\n" +
                    "    </p>\n" +
                    "    <p class=\"makebold\"><b>Changes to this Policy</b></p>\n" +
                    "\n" +
                    "    <p>\n" +
                    "        We may update this privacy policy to reflect changes to our information practices. If we make any material changes we will notify you by email, sent to the e-mail address specified in your account or by means of a notice on this site prior to the change becoming effective. We encourage you to periodically review this page for the latest information on our privacy practices.\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "        For assistance or comments regarding our website, privacy, or service, please contact: <b>info@exampleresearch.example</b>.\n" +
                    "    </p></html>"));
        } else if(articleType.equals("terms_of_use")) {
            // Same layout as the privacy branch: a fixed, untranslated title, followed by an HTML
            // body built the same way.
            titleTextView.setText("Terms of Use");
            // Numbered section headings are b elements inside span elements, so they show as bold
            // runs at the start of their paragraph, not as separate heading lines. Text changes go
            // straight into this literal; any quotes inside it must be escaped.
            detailTextView.setText(Html.fromHtml("<html><p>Please read these Terms of Use (referred to as Terms) carefully as they contain important information regarding your rights, remedies and obligations.\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "        Example Research connects users with companies who are seeking opinions to design better products. As a user, you voice your choices, and therefore, can influence companies’ business decisions while at the same time earn rewards for investing your valuable time.\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "        <span class=\"makebold\"><b>1. BINDING EFFECT:</b></span> By using the site and application, users and companies agree to comply with and be legally bound by the terms and conditions of these Terms. These Terms govern your access to and use of the site, application and services and all contents and constitute a binding legal agreement between you and Example Research. If you do not agree to these Terms, you have no right to obtain information from or otherwise continue using the site or application. Failure to use the site and application in accordance with these Terms may subject you to civil and criminal penalties. This is a binding agreement. By using the site, application or any services provided via Example Research, you agree to abide by these Terms, as they may be amended by Example Research from time to time in its sole discretion. It is your responsibility to review these Terms periodically, and if at any time you find these Terms unacceptable, you must immediately leave the site and cease all use of the service and the site.\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "        <span class=\"makebold\"><b>2. PRIVACY POLICY:</b></span> Example Research respects your privacy and permits you to control the treatment of your personal information. A complete statement of the Example Research’s current privacy policy can be found separately in the website.\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "        <span class=\"makebold\"><b>3. ALLEGED VIOLATIONS:</b></span> Example Research reserves the right to terminate your use of the service and/or the site. To ensure that Example Research provides a high quality experience for you and for other users of the site and the service, you agree that Example Research may access your usage records on a case-by-case basis to investigate complaints or allegations of abuse, infringement of third party rights, or other unauthorized uses of the site or the service. Example Research does not intend to disclose the existence or occurrence of such an investigation unless required by law, but it reserves the right to terminate your account or your access to the site immediately, with or without notice to you, and without liability to you, if it believes that you have violated any of the Terms, furnished with false or misleading information, or interfered with use of the site or the service by others.\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "        <span class=\"makebold\"><b>4. FEES:</b></span> Users are entitled to incentives for the completion of each survey. The amount per survey will vary contingent on the size of the survey, the amount of time spent per survey as monitored by our server intelligence, and the client company. Upon completion of surveys, you will receive details on how to collect your rewards via email. Note that no monetary transaction is going to take place over this site or by any electronic means.\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "        <span class=\"makebold\"><b>5. NO WARRANTIES:</b></span> Example Research hereby disclaims all warranties. Example Research is making the site available “as is” without warranty of any kind. You assume the risk of any and all damage or loss from use of, or inability to use, the site or the service. To the maximum extent permitted by law, Example Research expressly disclaims any and all warranties, express or implied, regarding the site, including, but not limited to, any implied warranties of merchantability, fitness for a particular purpose, or non-infringement. Example Research does not warrant that the site or the service will meet your requirements or that the operation of the site or the service will be uninterrupted or error-free.\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "        <span class=\"makebold\"><b>6. LIMITED LIABILITY:</b></span> Example Research’s liability to you is limited. To the maximum extent permitted by law, in no event shall Example Research be liable for damages of any kind (including, but not limited to, special, incidental, or consequential damages, lost profits, or lost data, regardless of the foreseeability of those damages) arising out of or in connection with your use of the site or any other materials or services provided to you by Example Research. This limitation shall apply regardless of whether the damages arise out of breach of contract, or any other legal theory or form of action.\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "        <span class=\"makebold\"><b>7. AFFILIATED SITES:</b></span> Example Research has no control over, and no liability for any third party websites or materials. Example Research may, from time to time, work with a number of partners and affiliates whose Internet sites may be linked with the site. Since Example Research has no control over the content and performance of these partner and affiliate sites, Example Research makes no guarantees about the accuracy, currency, content, or quality of the information provided by such sites, and Example Research assumes no responsibility for unintended, objectionable, inaccurate, misleading, or unlawful content that may reside on those sites. Similarly, from time to time in connection with your use of the Site, you may have access to content items (including, but not limited to, websites) that are owned by third parties. You acknowledge and agree that Example Research makes no guarantees about, and assumes no responsibility for, the accuracy, currency, content, or quality of this third party content, and that, unless expressly provided otherwise, these Terms shall govern your use of any and all third party content.\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "        <span class=\"makebold\"><b>8. PROHIBITED USES:</b></span> Example Research imposes certain restrictions on your permissible use of the site and the service. You are prohibited from violating or attempting to violate any security features of the site or service, including, without limitation, (a) accessing content or data not intended for you; (b) attempting to probe, scan, or test the vulnerability of the site, or any associated system or network, or to breach security or authentication measures without proper authorization; (c) interfering or attempting to interfere with service to any user, host, or network, including, without limitation, by means of submitting a virus to the site, overloading, “flooding,” “spamming,” “mail bombing,” or “crashing;” (d) using the site to send unsolicited e-mail, including, without limitation, promotions, or advertisements for products or services. Any violation of system or network security may subject you to civil and/or criminal liability.\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "        <span class=\"makebold\"><b>9. INDEMNITY:</b></span> You agree to indemnify Example Research for certain of your acts and omissions. You agree to indemnify, defend, and hold harmless Example Research, its affiliates, officers, directors, employees, consultants, agents, and representatives from any and all third party claims, losses, liability, damages, and/or costs (including reasonable attorney fees and costs) arising from your access to or use of the site, your violation of these Terms, or your infringement, or infringement by any other user of your account, of any intellectual property or other right of any person or entity. Example Research will notify you promptly of any such claim, loss, liability, or demand, and will provide you with reasonable assistance, at your expense, in defending any such claim, loss, liability, damage, or cost.\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "        <span class=\"makebold\"><b>10. COPYRIGHT:</b></span> All contents of Site or Service are: Copyright © 2014 Example Research. All rights reserved.\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "        <span class=\"makebold\"><b>11. GOVERNING LAW:</b></span> These Terms shall be construed in accordance with and governed by the laws of Bangladesh, without reference to their rules regarding conflicts of law. You hereby irrevocably consent to the exclusive jurisdiction of the courts in the country in all disputes arising out of or related to the use of the site or service.\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "        <span class=\"makebold\"><b>12. NO LICENSE:</b></span> Nothing contained on the site should be understood as granting you a license to use any of the trademarks, service marks, or logos owned by Example Research or by any third party.\n" +
                    "    </p>\n" +
                    "    <p>\n" +
                    "        <span class=\"makebold\"><b>13. MODIFICATIONS:</b></span> Example Research may, in its sole discretion and without prior notice, (a) revise these Terms; (b) modify the site and/or the service; and (c) discontinue the site and/or service at any time. Example Research shall post any revision to these Terms to the site, and the revision shall be effective immediately on such posting. You agree to review these Terms and other online policies posted on the site periodically to be aware of any revisions. You agree that, by continuing to use or access the Site following notice of any revision, you shall abide by any such revision.\n" +
                    "    </p></html>"));
        }
    }
}
