/*
 * Receives Dart error reports over a Flutter method channel, rebuilds the Dart stack text as Java
 * StackTraceElements and posts them to the crash reporting SDK as a caught exception. registerWith
 * binds one handler to the engine's binary messenger. Each onMethodCall stores its Result in a
 * field shared with sendResult and clears the replied flag. Every path through the call then
 * answers that Result once, with null or notImplemented.
 */
package com.evdanix.module_library.crash;

import android.text.TextUtils;

import com.evdanix.module_library.bean.BuglyInitResultInfo;
import com.tencent.bugly.crashreport.CrashReport;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles calls on the exception channel. Only postCatchedException is acted on, and any other
 * method gets result.notImplemented().
 */
public class ExceptionChannelHandler implements MethodChannel.MethodCallHandler {
    /**
     * Set once the current Result is answered, so sendResult never answers the same Result a
     * second time.
     */
    private boolean replied = false;
    private MethodChannel.Result result;

    // 把结果回传给 Flutter 端，每次调用只回传一次
    private void sendResult( BuglyInitResultInfo resultInfo) {
        // Does nothing before the first call, when result is still null, or when this call has
        // already been answered.
        if (result != null && !replied) {
            if (resultInfo == null) {
                result.success(null);
            } else {
                // A non-null info object is turned into a map of its fields, then passed through
                // JsonEncoder.encode before it is sent.
                result.success(  JsonEncoder.encode(ObjectFieldFlattener.toMap(resultInfo)));
            }
            replied = true;
        }
    }

    public static void registerWith(FlutterEngine binding) {
        MethodChannel channel = new MethodChannel(binding.getDartExecutor().getBinaryMessenger(), "starkid_exception_channel");
        channel.setMethodCallHandler(new ExceptionChannelHandler());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        this.result = result;
        replied = false;
        if (call.method.equals("postCatchedException")) {
            // A missing message becomes "" and missing detail becomes null; empty or null detail
            // is answered with null and nothing is reported.
            String crashMessage = call.hasArgument("crash_message") ? (String) call.argument("crash_message") : "";
            String crashDetail = call.hasArgument("crash_detail") ? (String) call.argument("crash_detail") : null;
            if (TextUtils.isEmpty(crashDetail)) {
                sendResult(null);
                return;
            }
            // Dart 堆栈按 "#" 分帧，每帧形如 "方法名 (文件.dart:行:列)"
            String[] messageDetail = crashDetail.split("#");
            List<StackTraceElement> elements = new ArrayList<>();
            for (String detail : messageDetail) {
                if (TextUtils.isEmpty(detail)) continue;
                String[] detailArray = detail.split(" \\(");
                String methodName = null;
                String fileName = null;
                int line = -1;
                if (detailArray.length > 0) {
                    methodName = detailArray[0];
                    if (detailArray.length > 1) {
                        String[] fileNameAndLine = detailArray[1].replace(")", "").split("\\.dart:");
                        if (fileNameAndLine.length > 0) {
                            // Without ".dart:" the whole remainder becomes the file name and the
                            // line stays -1.
                            if (fileNameAndLine.length == 1) {
                                fileName = fileNameAndLine[0];
                            } else {
                                fileName = fileNameAndLine[0] + ".dart";
                                String lineString = fileNameAndLine[1];
                                // Takes the first number that does not start with 0, which is the
                                // line before the column; if none is found the line stays -1.
                                Pattern pattern = Pattern.compile("[1-9]\\d*");
                                Matcher matcher = pattern.matcher(lineString);
                                if (matcher.find()) {
                                    line = Integer.parseInt(matcher.group());
                                }
                            }
                        }
                    }
                }
                // Every frame gets "Dart" as its class; methodName is set from the first split
                // part, which a non-empty chunk always has.
                elements.add(new StackTraceElement("Dart", methodName, fileName, line));
            }
            StackTraceElement[] stackTraceElements = new StackTraceElement[elements.size()];
            // Replacing the stack means the report shows the parsed Dart frames rather than this
            // handler's own Java frames.
            Throwable throwable = new Throwable(crashMessage);
            throwable.setStackTrace(elements.toArray(stackTraceElements));
            CrashReport.postCatchedException(throwable);
            if (!TextUtils.isEmpty(crashMessage)) {
                if (crashMessage.contains("building")) {
                }
            }
            sendResult(null);
        } else {
            // Any method other than postCatchedException is answered as not implemented and marked
            // replied.
            result.notImplemented();
            replied = true;
        }
    }

}
