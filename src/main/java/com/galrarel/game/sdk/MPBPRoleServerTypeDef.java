/*
 * Role server types all, ios, android and unset carry codes 0 through 3, read back with get_code.
 */
package com.galrarel.game.sdk;

enum MPBPRoleServerTypeDef {
    all(0),
    ios(1),
    android(2),
    unset(3);
    
    private int code;

    private MPBPRoleServerTypeDef(int i) {
        this.code = i;
    }

    private MPBPRoleServerTypeDef() {
    }

    public int get_code() {
        return this.code;
    }
}
