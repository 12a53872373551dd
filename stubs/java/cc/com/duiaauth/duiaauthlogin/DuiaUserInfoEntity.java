// Stand-in for the Duia login SDK (cc.com.duiaauth, not served): the signed-in Duia user, which the
// app sends to its server as JSON. The app reads none of its fields.
package cc.com.duiaauth.duiaauthlogin;

public class DuiaUserInfoEntity {
}
