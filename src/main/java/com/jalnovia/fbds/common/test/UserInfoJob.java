/*
 * Runs a map-only Hadoop job that extracts a name, a 32-character ID and a phone from
 * \01-separated records and writes them as one tab-separated line each. An optional third argument
 * reaches the mappers through the "order" configuration key; when it is "phone", the phone column
 * comes first. With zero reduce tasks the map output is written directly, so JobReducer is
 * registered but not run.
 */
package com.jalnovia.fbds.common.test;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.util.GenericOptionsParser;

public class UserInfoJob {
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
			System.err.println("Usage: UserInfoJob <in> <out>");
			System.exit(2);
		}
		// order must be set on conf before Job.getInstance, which takes its configuration from
		// conf at that point. Any third value other than phone keeps the ID-first layout.
		if (otherArgs.length == 3) { // 第三个参数为phone时输出以手机号开头
			conf.set("order", otherArgs[2]);
		}

		Job job = Job.getInstance(conf);

		job.setJobName(UserInfoJob.class.getSimpleName());
		job.setJarByClass(UserInfoJob.class);
		job.setMapperClass(TokenizerMapper.class);
		job.setMapOutputKeyClass(Text.class);
		job.setMapOutputValueClass(NullWritable.class);
		job.setOutputKeyClass(Text.class);
		job.setOutputValueClass(Text.class);
		job.setReducerClass(JobReducer.class);
		job.setNumReduceTasks(0);

		FileInputFormat.addInputPath(job, new Path(otherArgs[0]));

		FileOutputFormat.setOutputPath(job, new Path(otherArgs[1]));

		System.exit(job.waitForCompletion(true) ? 0 : 1);
	}

	public static class TokenizerMapper extends
			Mapper<LongWritable, Text, Text, NullWritable> {
		String order;

		@Override
		protected void setup(Context context) throws IOException,
				InterruptedException {
			// Read once per task. It is null when no third argument was given, which selects the
			// ID-first layout.
			order = context.getConfiguration().get("order");
		}

		@Override
		public void map(LongWritable key, Text value, Context context)
				throws IOException, InterruptedException {

			Text outValue = new Text();
			context.getCounter("error-counter", "total").increment(1);
			String[] lineSplit = value.toString().split("\01");
			// Fields 3, 5 and 14 are used, so a record needs at least 15 fields.
			if (lineSplit.length < 15) {
				context.getCounter("error-counter", "less15").increment(1);
				return;
			}
			String name = lineSplit[3];
			String idCard = lineSplit[5];
			// Only the part before the first dash is kept: "X-Y" keeps "X". The empty-array check
			// that follows catches only an ID made entirely of dashes, such as "--", because split
			// drops trailing empty strings.
			String[] idCardSplit = idCard.split("-");
			if (idCardSplit.length <= 0) {
				context.getCounter("error-counter", "idcard").increment(1);
				return;
			}
			String idCardNew = idCardSplit[0];
			// The kept part must be exactly 32 characters; an empty ID is rejected here.
			if (idCardNew.length() != 32) {
				context.getCounter("error-counter", "idcard32").increment(1);
				return;
			}
			String phone = lineSplit[14];
			if ("phone".equals(order)) {
				outValue.set(phone + "\t" + name + "\t" + idCardNew);
			} else {
				outValue.set(idCardNew + "\t" + name + "\t" + phone);

			}
			context.write(outValue, NullWritable.get());
		}

	}

	public static class JobReducer extends Reducer<Text, Text, Text, Text> {

		@Override
		protected void cleanup(Context context) throws IOException,
				InterruptedException {
		}

		@Override
		protected void setup(Context context) throws IOException,
				InterruptedException {
		}

		@Override
		public void reduce(Text key, Iterable<Text> values, Context context) {

			// Writes each value under its key, copying it because the framework reuses the value
			// object across iterations. Write errors are printed and the loop goes on.
			for (Text value : values) {
				try {
					context.write(key, new Text(value));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
