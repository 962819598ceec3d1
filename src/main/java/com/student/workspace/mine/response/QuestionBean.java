/*
 * Holds one question record as private fields, each with a plain getter and setter that store and
 * return the value unchanged, with no checks on format or range. Most values, including times,
 * lengths and flags, are kept as String, so callers parse them and must expect null for anything
 * never set; the four int fields default to 0 instead. The class is Serializable and is the
 * element type of QuestionMsgBean's question list.
 */
package com.student.workspace.mine.response;

import java.io.Serializable;

/**
 * 我的提问信息Bean
 */
public class QuestionBean implements Serializable {

    /**
     * Fixed at 1, so Java serialization still reads older forms after fields are added or removed,
     * but changing a field's type breaks that.
     */
    private static final long serialVersionUID = 1L;
    private String qno;// 问题单号
    private String content;// 问题正文
    private String level;// 提问级别
    private String teacherId;// 老师id
    private String reply;// 老师回答
    private String badComment;// 差评
    /**
     * Seconds kept as text, for example "15"; a caller needing a number must parse it and handle
     * null.
     */
    private String voiceLength;// 音频长度（单位秒）
    private String voice;// 音频地址
    private String commentTime;// 评价时间
    private String comment;// 评价内容
    /**
     * Held alongside commentTime as a separate String; the two are set independently and nothing
     * here keeps them in step.
     */
    private String commentTimeString;// 评价日期
    private String subject;// 科目
    private String qtime;// 提问时间
    /**
     * As with the comment pair, qtime and qtimeString are independent fields, so each must be set
     * by whoever fills the bean.
     */
    private String qtimeString;// 提问日期
    /**
     * An int with no meaning fixed here; an unset value reads as 0, which cannot be told apart
     * from an explicit 0.
     */
    private int qstatus;
    private String answerTime;// 解答时间
    /**
     * Kept as a String rather than a boolean, so callers compare its text and must allow for null.
     */
    private String collectStatus;// 是否收藏
    /**
     * Each of the four image fields is independent; any may be null if that image was never
     * supplied.
     */
    private String thumb2;// 附加题小图
    private String thumb1;// 附加题小图
    private String picture2;// 附加题原图
    private String picture1;// 附加题原图
    /**
     * Like qstatus, an int whose values are not defined here; it reads 0 both when unset and when
     * set to 0.
     */
    private int draft;
    /**
     * Whole coins as an int, so an unset reward reads as 0.
     */
    private int coin;// 悬赏金额
    private String quserid;// 手机号
    /**
     * A String with no stated meaning; null until setDstatus is called.
     */
    private String dstatus;
    private int id;// id

    public void setQno(String qno) {
        this.qno = qno;
    }

    public String getQno() {
        return qno;
    }

    public void setQuserid(String quserid) {
        this.quserid = quserid;
    }

    public String getQuserid() {
        return quserid;
    }

    public void setDstatus(String dstatus) {
        this.dstatus = dstatus;
    }

    public String getDstatus() {
        return dstatus;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getCoin() {
        return coin;
    }

    public void setQstatus(int qstatus) {
        this.qstatus = qstatus;
    }

    public int getQstatus() {
        return qstatus;
    }

    public void setDraft(int draft) {
        this.draft = draft;
    }

    public int getDraft() {
        return draft;
    }

    public void setPicture1(String picture1) {
        this.picture1 = picture1;
    }

    public String getPicture1() {
        return picture1;
    }

    public void setPicture2(String picture2) {
        this.picture2 = picture2;
    }

    public String getPicture2() {
        return picture2;
    }

    public void setThumb1(String thumb1) {
        this.thumb1 = thumb1;
    }

    public String getThumb1() {
        return thumb1;
    }

    public void setThumb2(String thumb2) {
        this.thumb2 = thumb2;
    }

    public String getThumb2() {
        return thumb2;
    }

    public void setCollectStatus(String collectStatus) {
        this.collectStatus = collectStatus;
    }

    public String getCollectStatus() {
        return collectStatus;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public void setQtimeString(String qtimeString) {
        this.qtimeString = qtimeString;
    }

    public String getQtimeString() {
        return qtimeString;
    }

    public void setQtime(String qtime) {
        this.qtime = qtime;
    }

    public String getQtime() {
        return qtime;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void setCommentTimeString(String commentTimeString) {
        this.commentTimeString = commentTimeString;
    }

    public String getCommentTimeString() {
        return commentTimeString;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoiceLength(String voiceLength) {
        this.voiceLength = voiceLength;
    }

    public String getVoiceLength() {
        return voiceLength;
    }

    public void setBadComment(String badComment) {
        this.badComment = badComment;
    }

    public String getBadComment() {
        return badComment;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getReply() {
        return reply;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

}
