package com.lanvitix.echo.echo.bean;

/**
 * 给一条动态点赞的人：与 LikeMe 同样的 UserId、PetName、HeadImg、CreateTime
 */
public class Zan extends LikeMe {
}
