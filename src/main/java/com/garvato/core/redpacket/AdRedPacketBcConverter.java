package com.garvato.core.redpacket;

import android.os.Parcel;
import android.os.Parcelable;

import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.json.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An ad red packet: how it is grabbed (1 rob, 2 word, 3 question) and what the user sees, built
 * from the info map of its broadcast or of the red packet list.
 */
public class AdRedPacketBcConverter implements RedPacketEntry, Parcelable {

    /** The question of a question red packet; rightAnswer is the id of the right answer. */
    public static class ChoiceQuestion {
        public String question;
        public List<RedPacketAnswer> answers = new ArrayList<RedPacketAnswer>();
        public int rightAnswer;
    }

    public String adRPId;
    public int grabWay;
    public String name;
    public String word;
    public ChoiceQuestion choiceQuestion = new ChoiceQuestion();

    public static AdRedPacketBcConverter buld(RedPacketProtocol.PAdRedPacketBC broadcast) {
        return buld(broadcast.info);
    }

    public static AdRedPacketBcConverter buld(Map<String, String> info) {
        AdRedPacketBcConverter converter = new AdRedPacketBcConverter();
        converter.adRPId = info.get("adRPId");
        converter.grabWay = StringUtil.safeParseInt(info.get("grabWay"));
        converter.name = info.get("name");
        converter.word = info.get("word");
        converter.choiceQuestion.question = info.get("question");
        converter.choiceQuestion.rightAnswer = StringUtil.safeParseInt(info.get("rightAnswer"));
        String answers = info.get("answers");
        if (!StringUtil.isNullOrEmpty(answers)) {
            List<RedPacketAnswer> list = JsonParser.parseJsonList(answers, RedPacketAnswer.class);
            if (list != null) {
                converter.choiceQuestion.answers = list;
            }
        }
        return converter;
    }

    @Override
    public String toString() {
        return "AdRedPacketBcConverter{adRPId=" + adRPId + ", grabWay=" + grabWay + ", name=" + name + "}";
    }

    public AdRedPacketBcConverter() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adRPId);
        dest.writeInt(grabWay);
        dest.writeString(name);
        dest.writeString(word);
        dest.writeString(choiceQuestion.question);
        dest.writeInt(choiceQuestion.rightAnswer);
        dest.writeInt(choiceQuestion.answers.size());
        for (RedPacketAnswer answer : choiceQuestion.answers) {
            dest.writeInt(answer.id);
            dest.writeString(answer.answer);
        }
    }

    protected AdRedPacketBcConverter(Parcel in) {
        adRPId = in.readString();
        grabWay = in.readInt();
        name = in.readString();
        word = in.readString();
        choiceQuestion.question = in.readString();
        choiceQuestion.rightAnswer = in.readInt();
        for (int i = in.readInt(); i > 0; i--) {
            RedPacketAnswer answer = new RedPacketAnswer();
            answer.id = in.readInt();
            answer.answer = in.readString();
            choiceQuestion.answers.add(answer);
        }
    }

    public static final Creator<AdRedPacketBcConverter> CREATOR = new Creator<AdRedPacketBcConverter>() {
        @Override
        public AdRedPacketBcConverter createFromParcel(Parcel in) {
            return new AdRedPacketBcConverter(in);
        }

        @Override
        public AdRedPacketBcConverter[] newArray(int size) {
            return new AdRedPacketBcConverter[size];
        }
    };
}
