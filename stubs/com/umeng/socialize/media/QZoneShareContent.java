// Stand-in for the Umeng share SDK: the QQ Zone share content.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
