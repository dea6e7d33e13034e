/*
 * Maps the channel id stored in AppSettings to a Channel constant and back. Lookups by id or by
 * case-insensitive name fall back to Global when nothing matches, so callers always get a non-null
 * Channel.
 */
package com.alsato.boost.common;

import android.content.Context;

import com.welvelix.common.ThLogger;

public final class ChannelHelper
{
    public enum Channel
    {
        Global(0, "Global"),
        NineApps(1, "NineApps"),
        Baidu(2, "Baidu"),
        Qihu360(3, "Qihu360"),
        YingYongBao(4, "YingYongBao"),
        WanDouJia(5, "WanDouJia"),
        Huawei(6, "Huawei"),
        Xiaomi(7, "Xiaomi"),
        Samsung(8, "Samsung"),
        Meizu(9, "Meizu"),
        Oppo(10, "Oppo"),
        Aptoide(11, "Aptoide"),
        Mobogenie(12, "Mobogenie"),
        Onemobile(13, "Onemobile"),
        Vivo(14, "Vivo")
        ;

        public String channelName;
        public int channelId;
        /**
         * The promotion source recorded for an install from this channel: the channel's name.
         */
        public String promotionSource;

        Channel(int channelId, String channelName){
            this.channelId = channelId;
            this.channelName = channelName;
            this.promotionSource = channelName;
        }

        /**
         * Linear scan over values(): for example, fromId(7) gives Xiaomi and fromId(99) gives
         * Global.
         */
        public static Channel fromId(int channelId){
            for(Channel channel : Channel.values()){
                if(channel.channelId == channelId){
                    return channel;
                }
            }

            return Global;
        }

        /**
         * Case-insensitive, so fromName("xiaomi") gives Xiaomi. A null name matches no constant
         * because equalsIgnoreCase(null) is false, so it gives Global.
         */
        public static Channel fromName(String channelName){
            for(Channel channel : Channel.values()){
                if(channel.channelName.equalsIgnoreCase(channelName)){
                    return channel;
                }
            }

            return Global;
        }
    }

    public static void resetChannel(Context context){
        // Resolves "global" to Global and stores its id 0, the same value getChannelId returns
        // when unset.
        AppSettings.setChannelId(context, Channel.fromName("global").channelId);
    }

    public static Channel getChannel(Context context) {
        // An unset id reads as 0, which maps to Global.
        return Channel.fromId(
                AppSettings.getChannelId(context)
        );
    }

    public static Channel getGlobalChannel(){
        return Channel.fromName("global");
    }

    private static final ThLogger logger = ThLogger.create(
            ThLogger.decrypt("24070E0A31021A240001102D081A0B0A1D"));
}
