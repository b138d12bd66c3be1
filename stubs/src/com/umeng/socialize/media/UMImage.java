// Stand-in for the Umeng social SDK (not available here): an image to share. The app only declares fields of this type.
package com.umeng.socialize.media;

public class UMImage {
}
