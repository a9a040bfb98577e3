/*
 * Empty type that only implements Serializable and adds no fields or methods.
 */
package net.eldazo.zhiquan.qiugang.common;

import java.io.Serializable;

public class ImageInfo implements Serializable {
}
