/*
 * Keeps three fixed JSON arrays of id and name pairs as static strings and offers two fastjson
 * helpers that parse such text into lists. GetConditions maps each array object onto a Condition,
 * and GetStrings expects an array of JSON strings instead.
 */
package com.lanvitix.echo.echo.bean;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class LocalData {
    /**
     * Ids run from 1 without gaps: Zhuti 1–8, Report 1–6, Constellation 1–12. The fields are
     * public and not final, so any code can replace them.
     */
    public static String Zhuti =  "[{\"id\":1,\"name\":\"吃饭\"},{\"id\":2,\"name\":\"旅行\"},{\"id\":3,\"name\":\"电影\"},{\"id\":4,\"name\":\"K歌\"},{\"id\":5,\"name\":\"运动\"},{\"id\":6,\"name\":\"交往\"},{\"id\":7,\"name\":\"游戏\"},{\"id\":8,\"name\":\"其他\"}]";

    public static String Report = "[{\"id\":1,\"name\":\"头像、资料作假\"},{\"id\":2,\"name\":\"广告、营销\"},{\"id\":3,\"name\":\"诈骗、托儿\"},{\"id\":4,\"name\":\"色情低俗\"},{\"id\":5,\"name\":\"恶意骚扰、不文明语言\"},{\"id\":6,\"name\":\"其他\"}]";

    public static String Constellation = "[{\"id\":1,\"name\":\"白羊座\"},{\"id\":2,\"name\":\"金牛座\"},{\"id\":3,\"name\":\"双子座\"},{\"id\":4,\"name\":\"巨蟹座\"},{\"id\":5,\"name\":\"狮子座\"},{\"id\":6,\"name\":\"处女座\"},{\"id\":7,\"name\":\"天秤座\"},{\"id\":8,\"name\":\"天蝎座\"},{\"id\":9,\"name\":\"射手座\"},{\"id\":10,\"name\":\"摩羯座\"},{\"id\":11,\"name\":\"水瓶座\"},{\"id\":12,\"name\":\"双鱼座\"}]";

    /**
     * Each element becomes one Condition in order, so passing Constellation yields a list of
     * twelve and Report a list of six.
     */
    public static List<Condition> GetConditions(String json) {
        return JSON.parseArray(json, Condition.class);
    }

    public static List<String> GetStrings(String json) {
        return JSON.parseArray(json, String.class);
    }
}
