/*
 * Google Analytics tracker script (Measurement Protocol v1): builds the hits that GoogleTracker
 * sends to the collect url, each as a url-encoded query.
 */
function hit(trackingId, clientId, fields) {
    var query = "v=1&tid=" + encodeURIComponent(trackingId) + "&cid=" + encodeURIComponent(clientId);
    for (var name in fields) {
        query += "&" + name + "=" + encodeURIComponent(fields[name]);
    }
    return query;
}

/*
 * The hit that starts a session: a view of the first screen.
 */
function startSession(trackingId, clientId, screenName) {
    return hit(trackingId, clientId, {t: "screenview", sc: "start", cd: screenName});
}
