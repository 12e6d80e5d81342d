package comments;

import org.json.JSONObject;

/**
 * A post written in CreatePostActivity, handed on through EventHub to whoever sends it to the
 * comment thread. photoPath is null (no photo chosen), "" (cleared) or a file path.
 */
public class CommentRequest {
    public final JSONObject commentThreadInfo;
    public final String comment;
    public final String photoPath;
    public final String by;

    public CommentRequest(JSONObject commentThreadInfo, String comment, String photoPath, String by) {
        this.commentThreadInfo = commentThreadInfo;
        this.comment = comment;
        this.photoPath = photoPath;
        this.by = by;
    }
}
