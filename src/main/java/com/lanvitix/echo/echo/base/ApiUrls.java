/*
 * Holds the HTTP endpoint addresses used by the app, each built by appending a fixed
 * controller/action path to one base address. All fields are public static strings computed once,
 * in textual order, when the class is first loaded. Because of that, reassigning baseUrl later
 * does not change any of the derived URLs; only the system property read at class load affects
 * them.
 */
package com.lanvitix.echo.echo.base;

/**
 * api 地址等常量
 */

public class ApiUrls {

    public static String baseUrl = System.getProperty("echo.baseUrl", "https://api.example");
    /**
     * Account endpoints under /User: login, SMS code request and check, mobile change,
     * registration and reporting.
     */
    public static String loginUrl = baseUrl + "/User/Login";
    public static String getSmsCodeUrl = baseUrl + "/User/GetSMSCode";
    public static String checkSmsCodeUrl = baseUrl + "/User/CheckSMSCode";
    public static String changeMobileUrl = baseUrl + "/User/ChangeMobile";
    public static String registerUrl = baseUrl + "/User/Register";
    public static String reportUrl = baseUrl + "/User/Report";

    /**
     * The path spells "PassWord" with a capital W; path segments are used verbatim, so changing
     * their spelling changes the request URL.
     */
    public static String forgotPasswordUrl = baseUrl + "/User/ForgotPassword";
    public static String changePasswordUrl = baseUrl + "/User/ChangePassWord";
    public static String feedbackUrl = baseUrl + "/User/Feedback";
    public static String blackListAddUrl = baseUrl + "/User/BlackListAdd";


    /**
     * Moment/feed endpoints under /Dynamic: posting, listing own, others' or all moments, praise
     * and mark (bookmark) add/cancel, deletion, comments and replies.
     */
    public static String dynamicsAddUrl = baseUrl + "/Dynamic/DynamicsAdd";
    public static String getMomentsUrl = baseUrl + "/Dynamic/GetMoments";
    public static String getMyMomentsUrl = baseUrl + "/Dynamic/GetMyMoments";
    public static String dynamicPraiseListUrl = baseUrl + "/Dynamic/DynamicPraiseList";
    public static String praiseListUrl = baseUrl + "/Dynamic/PraiseList";
    public static String getAllMomentsUrl = baseUrl + "/Dynamic/GetAllMoments";
    public static String praiseAddUrl = baseUrl + "/Dynamic/PraiseAdd";
    public static String markAddUrl = baseUrl + "/Dynamic/MarkAdd";
    public static String markCancelUrl = baseUrl + "/Dynamic/MarkCancel";
    public static String momentDelUrl = baseUrl + "/Dynamic/MomentDel";
    public static String commentAddUrl = baseUrl + "/Dynamic/CommentAdd";
    public static String dynamicRevertUrl = baseUrl + "/Dynamic/DynamicRevert";
    public static String myMarkListUrl = baseUrl + "/Dynamic/MyMarkList";


    /**
     * Profile, avatar, saved-coordinate and question endpoints, all under /User.
     */
    public static String editUserInfoUrl = baseUrl + "/User/EditUserInfo";
    public static String getUserInfoUrl = baseUrl + "/User/GetUserInfo";
    public static String setDefaultCoordinateUrl = baseUrl + "/User/SetDefaultCoordinate";
    public static String addCoordinateUrl = baseUrl + "/User/AddCoordinate";
    public static String editAvatarUrl = baseUrl + "/User/EditAvatar";
    public static String delAvatarUrl = baseUrl + "/User/DelAvatar";
    public static String setAvatarSortUrl = baseUrl + "/User/SetAvatarSort";
    public static String delCoordinateUrl = baseUrl + "/User/DelCoordinate";
    public static String myQuestionUrl = baseUrl + "/User/MyQuestion";
    public static String getQuestionUrl = baseUrl + "/User/GetQuestion";
    public static String setQuestionUrl = baseUrl + "/User/SetQuestion";
    public static String delQuestionUrl = baseUrl + "/User/DelQuestion";
    public static String userInfoSaveUrl = baseUrl + "/User/UserInfoSave";
    /**
     * These two live under /Friend even though they sit among the /User entries.
     */
    public static String getUserIdByImAccidUrl = baseUrl + "/Friend/GetUserIdByIMAccid";
    public static String friendDelUrl = baseUrl + "/Friend/FriendDel";
    /**
     * The path is "GetCoordinatList" as written, without the final "e".
     */
    public static String getCoordinateListUrl = baseUrl + "/User/GetCoordinatList";

    /**
     * Dictionary lookups for hobby, job and tag lists.
     */
    public static String getHobbiesListUrl = baseUrl + "/Dictionary/GetHobbiesList";
    public static String getJobsListUrl = baseUrl + "/Dictionary/GetJobsList";
    public static String getTagListUrl = baseUrl + "/Dictionary/GetTagList";

    /**
     * Province and city lookups under /Address.
     */
    public static String getProvincesUrl = baseUrl + "/Address/GetProvinces";
    public static String getCitiesUrl = baseUrl + "/Address/GetCities";

    /**
     * Like/follow/ignore endpoints under /Like.
     */
    public static String loadUserListUrl = baseUrl + "/Like/LoadUserList";
    public static String addFollowUrl = baseUrl + "/Like/AddFollow";
    public static String addIgnoreUrl = baseUrl + "/Like/AddIgnore";
    public static String likeMeUrl = baseUrl + "/Like/LikeMe";
    public static String restoreIgnoreUrl = baseUrl + "/Like/RestoreIgnore";

    /**
     * Invite endpoints; "MeetinList" and "MyMetting" are the literal path spellings used in the
     * URL.
     */
    public static String meetingListUrl = baseUrl + "/Invite/MeetinList";
    public static String appointmentUrl = baseUrl + "/Invite/Appointment";
    public static String meetingDetailUrl = baseUrl + "/Invite/MeetingDetail";
    public static String meetingAddUrl = baseUrl + "/Invite/MeetingAdd";
    public static String myMeetingUrl = baseUrl + "/Invite/MyMetting";
    public static String meetingApplyUrl = baseUrl + "/Invite/MeetingApply";
    public static String commentListUrl = baseUrl + "/Invite/CommentList";
    public static String meetingDelUrl = baseUrl + "/Invite/MeetingDel";

    /**
     * Friend list endpoint under /Friend.
     */
    public static String getFriendListUrl = baseUrl + "/Friend/GetList";

    /**
     * Topic, answer and reply endpoints under /Topic.
     */
    public static String topicListUrl = baseUrl + "/Topic/TopicList";
    public static String topicAnswerUrl = baseUrl + "/Topic/TopicAnswer";
    public static String answerAddUrl = baseUrl + "/Topic/AnswerAdd";
    public static String topicReplyUrl = baseUrl + "/Topic/TopicReply";
    public static String replyAddUrl = baseUrl + "/Topic/ReplyAdd";
    public static String myTopicAnswerUrl = baseUrl + "/Topic/MyTopicAnswer";
    public static String topicAnswerDelUrl = baseUrl + "/Topic/TopicAnswerDel";

    /**
     * Random audio/text chat endpoints; the text-chat quit path is spelled "QuitTestList".
     */
    public static String audioChatAddUrl = baseUrl + "/Random/AudioChatAdd";
    public static String quitAudioListUrl = baseUrl + "/Random/QuitAudioList";
    public static String textChatAddUrl = baseUrl + "/Random/TextChatAdd";
    public static String quitTestListUrl = baseUrl + "/Random/QuitTestList";

    /**
     * Shared endpoints under /Common.
     */
    public static String reminderUrl = baseUrl + "/Common/Reminder";
    public static String topicReplyStateUrl = baseUrl + "/Common/TopicReplyState";
    public static String securityCodeUrl = baseUrl + "/Common/SecurityCode";

}
