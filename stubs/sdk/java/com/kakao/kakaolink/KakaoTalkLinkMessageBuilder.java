// Stand-in for the Kakao SDK's KakaoTalkLinkMessageBuilder (the Kakao SDK is not served here).
// The message is built as plain text, one part a line.
package com.kakao.kakaolink;

import com.kakao.util.KakaoParameterException;

public class KakaoTalkLinkMessageBuilder {
    private final StringBuilder text = new StringBuilder();

    KakaoTalkLinkMessageBuilder() {
    }

    public KakaoTalkLinkMessageBuilder addText(String value) throws KakaoParameterException {
        return add("text", value);
    }

    public KakaoTalkLinkMessageBuilder addImage(String url, int width, int height) throws KakaoParameterException {
        if (width <= 0 || height <= 0) {
            throw new KakaoParameterException("image size must be positive");
        }
        return add("image", url);
    }

    public KakaoTalkLinkMessageBuilder addWebButton(String label, String url) throws KakaoParameterException {
        add("button label", label);
        return add("button url", url);
    }

    public String build() {
        return text.toString();
    }

    private KakaoTalkLinkMessageBuilder add(String what, String value) throws KakaoParameterException {
        if (value == null) {
            throw new KakaoParameterException(what + " must not be null");
        }
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(value);
        return this;
    }
}
