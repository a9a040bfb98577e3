/*
 * Adds no fields: a reply carrying only the shared returnCode and returnMsg.
 */
package net.eldazo.zhiquan.qiugang.bean;

public class CheckCodeResponse extends NormalResponse {

}
