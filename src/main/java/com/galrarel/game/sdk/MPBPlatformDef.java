/*
 * Account and service platforms each carry a fixed integer code from 0 to 15 in declaration order,
 * from all at 0 to AppsFlyer at 15.
 */
package com.galrarel.game.sdk;

enum MPBPlatformDef {
    all(0),
    email(1),
    phone(2),
    facebook(3),
    apple(4),
    google(5),
    line(6),
    gameCenter(7),
    twitter(8),
    wechat(9),
    tencent(10),
    vk(11),
    Adjust(12),
    Mdata(13),
    Firebase(14),
    AppsFlyer(15);
    
    private int code;

    private MPBPlatformDef(int i) {
        this.code = i;
    }

    private MPBPlatformDef() {
    }

    public int get_code() {
        return this.code;
    }
}
