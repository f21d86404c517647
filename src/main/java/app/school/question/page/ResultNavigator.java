/*
 * Starts the learn-result screen or the course screen. Each passes the course id plus either a
 * transition flag or the course type as extras. The context given must be able to start
 * activities.
 */
package app.school.question.page;

import android.content.Context;
import android.content.Intent;

import com.example.mywhaleai.school.activity.CourseActivity;
import com.example.mywhaleai.school.activity.PageSchoolLearnResultActivity;

public class ResultNavigator {

    /**
     * The result flag is sent under the isShowTransition key.
     */
    public static void openLearnResult(String course_id,boolean result, Context context) {
        Intent intent = new Intent(context, PageSchoolLearnResultActivity.class);
        intent.putExtra("courseId",course_id);
        intent.putExtra("isShowTransition",result);
        context.startActivity(intent);
    }

    public static void openCourse(Context context, String courseType, String courseId) {
        Intent intent = new Intent(context, CourseActivity.class);
        intent.putExtra("module", courseType);
        intent.putExtra("courseId", courseId);
        context.startActivity(intent);
    }
}
