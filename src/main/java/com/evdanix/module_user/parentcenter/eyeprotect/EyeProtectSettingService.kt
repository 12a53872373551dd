/*
 * Declares an interface with no members, so implementers take on no methods.
 */
package com.evdanix.module_user.parentcenter.eyeprotect

interface EyeProtectSettingService {
}
