/*
 * Runs a map-only Hadoop job that cleans comma-separated user fee records made of user ID, phone,
 * pay and consume. TokenizerMapper normalizes the phone field, counts each kind of record in job
 * counters, and passes usable rows to write. write drops rows with an empty pay or consume and
 * outputs the hashed phone, user ID, pay and consume, tab-separated. With zero reduce tasks, the
 * mapper output is the job output.
 */
package com.jalnovia.fbds.common.test;

import com.jalnovia.fbds.common.codec.md5.MD5;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.util.GenericOptionsParser;

public class UserFee {
	public static void main(String[] args) throws Exception {
		Configuration conf = new Configuration();
		conf.set("hadoop.job.history.user.location", "none");
		conf.set("mapreduce.fileoutputcommitter.marksuccessfuljobs", "false");
		conf.setBoolean("mapred.output.compress", false);
		conf.setBoolean("mapreduce.map.output.compress", false);
		conf.set("mapreduce.job.queuename", "root.aidata");
		String[] otherArgs = new GenericOptionsParser(conf, args)
				.getRemainingArgs();

		if (otherArgs.length < 2) {
			System.err.println("Usage: UserFee <in> <out>");
			System.exit(2);
		}

		Job job = Job.getInstance(conf);

		job.setJobName(UserFee.class.getSimpleName());
		job.setJarByClass(UserFee.class);
		job.setMapperClass(TokenizerMapper.class);
		job.setMapOutputKeyClass(Text.class);
		job.setMapOutputValueClass(NullWritable.class);
		job.setNumReduceTasks(0);

		FileInputFormat.addInputPath(job, new Path(otherArgs[0]));

		FileOutputFormat.setOutputPath(job, new Path(otherArgs[1]));

		System.exit(job.waitForCompletion(true) ? 0 : 1);
	}

	public static class TokenizerMapper extends
			Mapper<LongWritable, Text, Text, NullWritable> {
		/**
		 * Reused for every output line; set overwrites its content each time.
		 */
		Text outValue = new Text();
		List<String> phonePrefixList = new ArrayList<String>(); // 存在5位字符串的手机号

		public TokenizerMapper() {
			phonePrefixList.add("hz");
			phonePrefixList.add("jx");
			phonePrefixList.add("nb");
			phonePrefixList.add("sx");
			phonePrefixList.add("tz");
			phonePrefixList.add("wz");
			phonePrefixList.add("jh");
			phonePrefixList.add("hu");
			phonePrefixList.add("ls");
			phonePrefixList.add("qz");
			phonePrefixList.add("zs");
		}

		@Override
		public void map(LongWritable key, Text value, Context context) {
			// The -1 limit keeps trailing empty fields, so "u,p,," still yields four fields, with
			// pay and consume empty.
			String[] lineSplit = value.toString().split(",", -1);

			if (lineSplit[0].equals("USER_ID")) { // 标题行
				return;
			}
			context.getCounter("write_num", "total").increment(1);

			// A line with other than 4 fields is counted. More than 4 are still processed, fewer
			// are skipped.
			if (lineSplit.length != 4) {
				context.getCounter("error_number", "lineNot4").increment(1);
			}
			if (lineSplit.length < 4) {
				return;
			}
			String userid = lineSplit[0];
			String phone = lineSplit[1];
			String pay = lineSplit[2];
			String consume = lineSplit[3];

			// Phones are handled in this order. An 11-character phone is written as is; otherwise
			// a phone starting "1064" is written as is. A phone shorter than 2 characters is only
			// counted. A phone with a two-letter prefix from phonePrefixList loses five
			// characters, but only when it has 13, leaving 8. A phone with any other lowercase
			// first letter loses that letter, so "a" plus 11 digits becomes 11 digits. Anything
			// else is only counted.
			if (phone.length() != 11) {
				if (phone.startsWith("1064")) { // 1064开头
					context.getCounter("error_number", "手机号以1064开头")
							.increment(1);
					write(context, userid, phone, pay, consume);
				} else {
					if (phone.length() < 2) {
						context.getCounter("error_number", "手机号小于2位")
						.increment(1);
					} else {
						// The listed prefixes are lowercase too, so this check must come before
						// the single-letter case. A listed prefix with a length other than 13 is
						// counted and not written.
						if (phonePrefixList.contains(phone.substring(0, 2))) { // 5位字符串
							context.getCounter("error_number",
									"手机号前存在5位字符串").increment(1);
							if (phone.length() == 13) {
								context.getCounter("error_number", "手机号长度为8")
										.increment(1);
								write(context, userid, phone.substring(5), pay,
										consume);
							}
						} else {
							if (phone.matches("^[a-z].*")) {
								context.getCounter("error_number",
										"手机号前存在1位字符").increment(1);
								write(context, userid, phone.substring(1), pay,
										consume);
							} else {
								context.getCounter("error_number", "无法识别")
										.increment(1);
							}
						}
					}
				}
			} else {
				context.getCounter("write_num", "正常11位手机号").increment(1);
				write(context, userid, phone, pay, consume);
			}

			// These checks only count. An empty user ID is still written, and empty pay or consume
			// is filtered inside write. An empty consume raises both of the last two counters.
			if (userid.length() == 0) {
				context.getCounter("error_number", "userid为空").increment(1);
			}
			if (pay.length() == 0 || consume.length() == 0) {
				context.getCounter("error_number", "缴费为空").increment(1);
			}
			if (consume.length() == 0) {
				context.getCounter("error_number", "消费为空").increment(1);
			}

		}

		public void write(Context context, String userid, String phone,
				String pay, String consume) {
			try {
				if (pay.length() == 0 || consume.length() == 0) { // 缴费或消费为空时不写入
					return;
				}
				context.getCounter("write_num", "ok").increment(1); // 真正执行写出动作处理的用户数
				// The first output column is MD5.getMd5_16 of the cleaned phone, not the phone
				// itself.
				String outLine = MD5.getMd5_16(phone) + "\t" + userid + "\t"
						+ pay + "\t" + consume;
				outValue.set(outLine);
				context.write(outValue, NullWritable.get());
			} catch (IOException e) {
				throw new RuntimeException(e);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

}
