package com.velvilix.videomaster.player;

/**
 * 通过 SoftMediaPlayer 向 native 库注册软解播放器的解码器。native 库未加载时抛出
 * UnsatisfiedLinkError。
 */
public class RegisterCodec {

    public RegisterCodec() {
        SoftMediaPlayer.registerAVcodec();
    }
}
